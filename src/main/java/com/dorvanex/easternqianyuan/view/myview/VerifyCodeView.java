/*
 * Six-character code entry that inflates one EditText plus six TextView boxes. Each text change
 * copies character i into box i and blanks the rest. The complete flag records whether a full code
 * has been reported, so invalidContent fires only when leaving a reported full state.
 */
package com.dorvanex.easternqianyuan.view.myview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvanex.easternqianyuan.R;

//六位验证码输入框：输入满六位回调 inputComplete，从六位删减时回调 invalidContent
public class VerifyCodeView extends FrameLayout {
    private static final int[] BOX_IDS = {R.id.tv_verify_code_1, R.id.tv_verify_code_2, R.id.tv_verify_code_3,
            R.id.tv_verify_code_4, R.id.tv_verify_code_5, R.id.tv_verify_code_6};
    private final EditText et_verify_code;
    /**
     * The box count comes from BOX_IDS, so the completion length follows that array.
     */
    private final TextView[] boxes = new TextView[BOX_IDS.length];
    private InputCompleteListener inputCompleteListener;
    private boolean complete;

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_verify_code, this);
        et_verify_code = findViewById(R.id.et_verify_code);
        for (int i = 0; i < BOX_IDS.length; i++) {
            boxes[i] = findViewById(BOX_IDS[i]);
        }
        et_verify_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < boxes.length; i++) {
                    boxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                // Without a listener the boxes still update, but complete is left unchanged.
                if (inputCompleteListener == null) {
                    return;
                }
                // Example: typing up to "123456" calls inputComplete, and deleting to "12345"
                // calls invalidContent once. Further deletes call nothing, and any later change
                // that leaves six characters calls inputComplete again.
                if (s.length() == boxes.length) {
                    complete = true;
                    inputCompleteListener.inputComplete();
                } else if (complete) {
                    complete = false;
                    inputCompleteListener.invalidContent();
                }
            }
        });
    }

    public String getEditContent() {
        // Returns the field's current text, which may be shorter than six characters.
        return et_verify_code.getText().toString();
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public interface InputCompleteListener {
        void inputComplete();

        void invalidContent();
    }
}

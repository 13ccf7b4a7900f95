/*
 * Shows a list of full-width banner images for the home screen. Each row loads its picture from
 * the entry URL twice. One load fills the ImageView, and a second load as a Bitmap gives the
 * picture's real size, which sets the row height so the image keeps its aspect ratio across the
 * screen width less the side margins. Tapping a row passes the entry's link string to the
 * GuanggaoClickListener set through setGuanggaoClickListener.
 */
package com.dorvanex.easternqianyuan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorvanex.easternqianyuan.R;
import com.dorvanex.easternqianyuan.bean.ShouyeBean;
import com.dorvanex.easternqianyuan.util.DensityTool;
import com.dorvanex.easternqianyuan.view.ForbidClickListener;

import java.util.List;

public class ShoyeGuanggaoListAdapter extends RecyclerView.Adapter<ShoyeGuanggaoListAdapter.VH>{
    private Context context;
    private List<ShouyeBean.DataBean.LongAdBean> longAd;
    public ShoyeGuanggaoListAdapter(Context context, List<ShouyeBean.DataBean.LongAdBean> longAd) {
        this.context = context;
        this.longAd = longAd;
    }

    /**
     * Only replaces the list reference; the caller must notify the adapter for the rows to
     * refresh.
     */
    public void setLongAd(List<ShouyeBean.DataBean.LongAdBean> longAd) {
        this.longAd = longAd;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_shouye_guangao_list, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        final ShouyeBean.DataBean.LongAdBean longAdBean=longAd.get(position);
        // This load only displays the image; the height is set by the bitmap callback below.
        Glide.with(context).load(longAdBean.getUrl()).into(holder.iv_guanggao_list_img);

        // asBitmap gives a decoded Bitmap, so the callback can read the source's pixel width and
        // height.
        Glide.with(context).load(longAdBean.getUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {// 此时使用的是 asBitmap()
            @Override
            public void onResourceReady( Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                int w=resource.getWidth();
                int h=resource.getHeight();
                WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                manager.getDefaultDisplay().getMetrics(displayMetrics);
                // Available width is the screen width minus twice the pixel value
                // DensityTool.dp2px gives for 15, one margin on each side. For example, with
                // widthPixels 1080 and a return of 45, imgWidth is 990.
                int imgWidth=displayMetrics.widthPixels-DensityTool.dp2px(context,15)*2;
                // The cast makes this a float division. Continuing the example, a 750×300 bitmap
                // gives 990 / 750 = 1.32, times 300 = 396 pixels high.
                float imgHeight=(float)imgWidth/w *h;
                ViewGroup.LayoutParams apParams=holder.iv_guanggao_list_img.getLayoutParams();
                // The float is truncated toward zero when stored as the layout height.
                apParams.height=(int)imgHeight;
                holder.iv_guanggao_list_img.setLayoutParams(apParams);
            }
        });

        holder.itemView.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                // Passes the entry's link string as it is; the listener decides what to do with
                // it.
                guanggaoClickListener.itemClick(v,longAdBean.getLink());
            }
        });

    }

    @Override
    public int getItemCount() {
        return longAd.size();
    }


    public class VH extends RecyclerView.ViewHolder {
        private ImageView iv_guanggao_list_img;
        public VH(View itemView) {
            super(itemView);
            iv_guanggao_list_img = itemView.findViewById(R.id.iv_guanggao_list_img);
            // Set once per holder so the ImageView may resize its bounds to the drawable's aspect
            // ratio.
            iv_guanggao_list_img.setAdjustViewBounds(true);

        }
    }
    private GuanggaoClickListener guanggaoClickListener;

    /**
     * Receives the tapped row's view and the link from the bound banner entry.
     */
    public interface GuanggaoClickListener {
        void itemClick(View view,String link);
    }


    public void setGuanggaoClickListener(GuanggaoClickListener guanggaoClickListener) {
        this.guanggaoClickListener = guanggaoClickListener;
    }
}

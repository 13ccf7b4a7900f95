/*
 * Binds a list of product entries to grid or list rows for the home screen. Each row shows the
 * product picture loaded with Glide, the retail price formatted by MyUtils.addCommatwo, and the
 * name. A tap on a row passes the product id to the FootClickListener registered through
 * setFootClickListener. That listener is held in a single field and read at the moment of the tap.
 */
package com.dorvanex.easternqianyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorvanex.easternqianyuan.R;
import com.dorvanex.easternqianyuan.bean.ShouyeBean;
import com.dorvanex.easternqianyuan.util.MyUtils;
import com.dorvanex.easternqianyuan.view.ForbidClickListener;
import com.dorvanex.easternqianyuan.view.myview.RadiuImageView;

import java.util.List;

public class ShoyeFootListAdapter extends RecyclerView.Adapter<ShoyeFootListAdapter.VH> {
    private Context context;
    /**
     * The adapter keeps this list by reference and reads its size and entries on every bind.
     */
    private List<ShouyeBean.DataBean.FloorGoodsListBean.GoodsListBean> goodsList;

    public ShoyeFootListAdapter(Context context, List<ShouyeBean.DataBean.FloorGoodsListBean.GoodsListBean> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
    }

    /**
     * Only swaps the reference; nothing here tells the RecyclerView that the data changed, so the
     * caller has to notify the adapter for rows to redraw.
     */
    public void setGoodsList(List<ShouyeBean.DataBean.FloorGoodsListBean.GoodsListBean> goodsList) {
        this.goodsList = goodsList;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_shouye_list, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // final so the click listener below can capture the entry bound at this position.
        final ShouyeBean.DataBean.FloorGoodsListBean.GoodsListBean goodsListBean = goodsList.get(position);
        Glide.with(context).load(goodsListBean.getPicUrl()).into(holder.iv_item_shouye_img);
        // The price is turned into a string before formatting, and the empty-string prefix keeps
        // the result a String for setText.
        holder.tv_item_shouye_price.setText("" + MyUtils.addCommatwo(goodsListBean.getRetailPrice() + ""));
        holder.tv_item_shouye_name.setText(goodsListBean.getName() + "");

        holder.itemView.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                // The listener field is read at tap time, so a listener set after binding still
                // receives clicks.
                footClickListener.itemClick(v,goodsListBean.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }


    public class VH extends RecyclerView.ViewHolder {
        private RadiuImageView iv_item_shouye_img;
        private TextView tv_item_shouye_name, tv_item_shouye_price;

        public VH(View itemView) {
            super(itemView);
            iv_item_shouye_img = itemView.findViewById(R.id.iv_item_shouye_img);
            tv_item_shouye_name = itemView.findViewById(R.id.tv_item_shouye_name);
            tv_item_shouye_price = itemView.findViewById(R.id.tv_item_shouye_price);
        }
    }

    private FootClickListener footClickListener;

    /**
     * Receives the tapped row's view and the product id taken from the bound entry.
     */
    public interface FootClickListener {
        void itemClick(View view,int id);
    }


    public void setFootClickListener(FootClickListener footClickListener) {
        this.footClickListener = footClickListener;
    }
}

/*
 * Builds the home tab. It inflates its layout once and keeps it. Each time the tab resumes, is
 * shown again or is pulled to refresh, it fetches the home content through the host MainActivity's
 * presenter. From the parsed ShouyeBean it fills the banner carousel, the activity images, a
 * square ad box, a long-ad list and a two-column goods grid. Taps on these items open
 * HFiveActivity with the item's link or a detail URL, skipping links equal to "#" or empty. While
 * rendering it also caches the full-screen ad list in SpUtil at most once every two hours, shows a
 * popup ad dialog while the stored "firstRun" flag is true, and checks storage and camera
 * permissions before the scan icon opens QRActivity.
 */
package com.dorvanex.easternqianyuan.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.Gson;
import com.dorvanex.easternqianyuan.MainActivity;
import com.dorvanex.easternqianyuan.R;
import com.dorvanex.easternqianyuan.adapter.ShoyeFootListAdapter;
import com.dorvanex.easternqianyuan.adapter.ShoyeGuanggaoListAdapter;
import com.dorvanex.easternqianyuan.api.APIs;
import com.dorvanex.easternqianyuan.appliction.App;
import com.dorvanex.easternqianyuan.bean.ShouyeBean;
import com.dorvanex.easternqianyuan.retrofit.MyInterfaces;
import com.dorvanex.easternqianyuan.ui.HFiveActivity;
import com.dorvanex.easternqianyuan.ui.QRActivity;
import com.dorvanex.easternqianyuan.util.DensityTool;
import com.dorvanex.easternqianyuan.util.GlideRoundTransformBanner;
import com.dorvanex.easternqianyuan.util.MyUtils;
import com.dorvanex.easternqianyuan.util.SpUtil;
import com.dorvanex.easternqianyuan.view.ForbidClickListener;
import com.dorvanex.easternqianyuan.view.myview.AdvertisingDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.stx.xhb.xbanner.XBanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Home tab fragment. Its state is the cached root view, the widget references and two adapters
 * that are created on the first load and then reused on every refresh.
 */
public class ShouyeFragment extends Fragment {
    /**
     * Root view inflated once and kept across onCreateView calls, so the widgets found in initview
     * stay bound to the same views for the fragment's lifetime.
     */
    private View view;
    private MainActivity activity; //MainActivity

    private EditText et_shouye_search;  //搜索框
    private XBanner xbanner_quanpin; //轮播图
    private ImageView iv_shouye_huodong_imgone,iv_shouye_huodong_imgtwo; //活动的图
    private ImageView iv_shouyefragment_saoyisao; //跳转二维码页面
    private ImageView iv_shouye_guanggao5; //广告图
    private SmartRefreshLayout shouye_refreshLayout; //下拉刷新
    private LinearLayout layout_shouye_guangao5; //广告布局

    private RecyclerView recy_shouye_list;//首页底部商品列表
    private ShoyeFootListAdapter shoyeFootListAdapter;

    private RecyclerView recy_shouye_guangao_list;//首页广告列表
    private ShoyeGuanggaoListAdapter shoyeGuanggaoListAdapter;


    /**
     * Returns the cached root if there is one. initview runs only on the first inflation, so the
     * listeners set later in onResume attach to those same widgets.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null){
            view = inflater.inflate(R.layout.fragment_shouye,container,false);
            initview();
        }
        return view;
    }

    //初始化
    private void initview() {
        // The cast assumes the host is MainActivity; initData later relies on its myPresenter
        // field.
        activity = (MainActivity) getActivity();
        et_shouye_search = view.findViewById(R.id.et_shouye_search);
        xbanner_quanpin = view.findViewById(R.id.xbanner_quanpin);
        iv_shouye_huodong_imgone = view.findViewById(R.id.iv_shouye_huodong_imgone);
        iv_shouye_huodong_imgtwo = view.findViewById(R.id.iv_shouye_huodong_imgtwo);
        iv_shouyefragment_saoyisao = view.findViewById(R.id.iv_shouyefragment_saoyisao);
        recy_shouye_list = view.findViewById(R.id.recy_shouye_list);
        recy_shouye_guangao_list = view.findViewById(R.id.recy_shouye_guangao_list);
        shouye_refreshLayout = view.findViewById(R.id.shouye_refreshLayout);
        iv_shouye_guanggao5 = view.findViewById(R.id.iv_shouye_guanggao5);
        layout_shouye_guangao5 = view.findViewById(R.id.layout_shouye_guangao5);

        // The ad container's height is set from the display width in pixels minus the dp2px
        // result. For example, on a 1080-pixel-wide screen the box becomes 1080 pixels high, less
        // whatever dp2px returns.
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        float widthPixels = metrics.widthPixels - DensityTool.dp2px(activity,0);
        ViewGroup.LayoutParams layoutParams = layout_shouye_guangao5.getLayoutParams();
        layoutParams.height = (int) widthPixels;
        layout_shouye_guangao5.setLayoutParams(layoutParams);
        View vw_shouye_zhuangtailan = view.findViewById(R.id.vw_shouye_zhuangtailan);

        ViewGroup.LayoutParams layoutParamsTwo = vw_shouye_zhuangtailan.getLayoutParams();
        // The spacer view for the status bar takes its height from MyUtils.getStatusBarHeight.
        layoutParamsTwo.height = MyUtils.getStatusBarHeight(getContext());
    }

    /**
     * Runs when a show/hide transaction toggles this fragment. Reloading on show keeps the tab
     * current, because onResume is not called when only the visibility changes.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
            if (!hidden){//不隐藏时重新刷新
                initData();
            }
    }

    /**
     * Loads data and attaches the refresh, search and scan listeners on every resume. Setting a
     * listener again replaces the previous one rather than adding a second one.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
        shouye_refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initData();
            }
        });

        // Focus on the search box is used as a trigger to open APIs.search in HFiveActivity, not
        // for typing in this fragment.
        et_shouye_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    //跳转H5页面的搜索界面
                    Intent intent = new Intent(activity, HFiveActivity.class);
                    intent.putExtra("loadUrl", APIs.search);
                    startActivity(intent);

                    //        将光标清除，防止返回时，光标仍会闪动
                    et_shouye_search.clearFocus();
                }
            }
        });

        //跳转二维码
        iv_shouyefragment_saoyisao.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                // Permissions are checked in order: read storage, then write storage, then camera.
                // A failing step only issues a request, so this listener opens QRActivity only on
                // a tap where all three are already granted.
                String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                 // 验证是否允许该权限
                int readStoragePermission = ActivityCompat.checkSelfPermission(activity,permission[0]);
                int writeStoragePermission = ActivityCompat.checkSelfPermission(activity,permission[1]);

                //允许读
                if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    // Both storage permissions are requested together with request code 200.
                    // Because the activity is passed as the requester, the results are delivered
                    // to the activity.
                    ActivityCompat.requestPermissions(activity,permission,200);
                }else {
                    //允许写
                    if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity,permission,200);
                    }else {
                        //使用摄像头权限验证
                        if (ActivityCompat.checkSelfPermission(activity,
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // The camera request uses App.CAMERA as its request code and asks for
                            // write storage again, which is already granted at this point.
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    App.CAMERA);
                        }else {
                            //跳转二维码页面
                            startActivity(new Intent(activity, QRActivity.class));
                        }
                    }
                }


            }
        });
    }

    /**
     * Requests APIs.newIndex through the activity's presenter. chenggong receives the raw JSON and
     * shibai an error string; shibai shows that string as a toast.
     */
    private void initData() {
        activity.myPresenter.getPreContent(APIs.newIndex, new MyInterfaces() {
            @Override
            public void chenggong(String jsonStr) {
                ShouyeBean shouyeBean = new Gson().fromJson(jsonStr, ShouyeBean.class);
                // Stopping the refresh animation before checking errno ends the pull-to-refresh
                // spinner whether the server reports success or an error.
                shouye_refreshLayout.finishRefresh();
                // Only errno 0 counts as success. Any other value shows errmsg as a toast and
                // leaves the current screen content as it is.
                if (shouyeBean.getErrno() == 0){
                    setinitData(shouyeBean);
                }else {
                    MyUtils.setToast(""+shouyeBean.getErrmsg());
                }
            }

            @Override
            public void shibai(String str) {
                MyUtils.setToast(""+str);
                shouye_refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Applies one response to each home section in turn, all read from shouyeBean.getData(). The
     * listeners keep references to these lists, so later taps index into the data of the response
     * that set them.
     */
    private void setinitData(ShouyeBean shouyeBean) {
        //两个小时请求着个数据
        long newDate = MyUtils.getStringToDate(MyUtils.getNewDate(),"yyyy-MM-dd HH:mm:ss");
        // A stored value of 0 means no timestamp has been saved yet, so the ad list is written at
        // once. Otherwise it is rewritten only when the gap exceeds 1000*60*60*2 = 7,200,000. For
        // example, a gap of 10,800,000 (three hours in milliseconds) rewrites the list and
        // timestamp, while 3,600,000 keeps both unchanged.
        long lastNewDate = SpUtil.getLong("newDate",0);
        if (lastNewDate != 0){
            long l = newDate - lastNewDate;
            if (l > 1000*60*60*2){
                SpUtil.putList("guanggao",shouyeBean.getData().getFullScreenAd());
                SpUtil.putLong("newDate",newDate);
            }
        }else {
            SpUtil.putList("guanggao",shouyeBean.getData().getFullScreenAd());
            SpUtil.putLong("newDate",newDate);
        }

        List<ShouyeBean.DataBean.PopupBean> popupBeanList = shouyeBean.getData().getPopup(); //广告

        // Only the first popup entry is shown and handled; any further entries are ignored.
        if (popupBeanList.size() > 0){
            //是否第一次进入
            boolean firstRun = SpUtil.getBoolean("firstRun", false);

            // The flag defaults to false when absent, so the dialog appears only if "firstRun" was
            // stored as true. The flag is then set to false, so one stored true yields one dialog.
            if (firstRun) {

                //如果有广告
                AdvertisingDialog dialog = new AdvertisingDialog(activity,R.style.guanggao_dialog,popupBeanList.get(0).getUrl());
                dialog.show();
                dialog.setAdvertisingClick(new AdvertisingDialog.AdvertisingClick() {
                    @Override
                    public void clickimg() {
                        // Tapping the dialog image opens the popup's link in HFiveActivity unless
                        // the link is "#" or empty. Every link tap in this class follows that same
                        // rule.
                        String link = popupBeanList.get(0).getLink();
                        if (!"#".equals(link) && !"".equals(link)){
                            Intent intent = new Intent(activity,HFiveActivity.class);
                            intent.putExtra("loadUrl",link);
                            startActivity(intent);
                        }
                    }
                });
                //        修改为false
                SpUtil.putBoolean("firstRun", false);
            }
        }


        List<ShouyeBean.DataBean.HotspotBean> hotspotBeanList = shouyeBean.getData().getHotspot();//广告图
        // With at least one hotspot, the square box shows the first hotspot's image and links to
        // it. With none, the box is set to GONE so it takes no space.
        if (hotspotBeanList.size() > 0){
            layout_shouye_guangao5.setVisibility(View.VISIBLE);
            Glide.with(activity).load(hotspotBeanList.get(0).getUrl()).into(iv_shouye_guanggao5);

            layout_shouye_guangao5.setOnClickListener(new ForbidClickListener() {
                @Override
                public void forbidClick(View v) {
                    String link = hotspotBeanList.get(0).getLink();
                    if (!"#".equals(link) && !"".equals(link)){
                        Intent intent = new Intent(activity,HFiveActivity.class);
                        intent.putExtra("loadUrl",link);
                        startActivity(intent);
                    }
                }
            });
        }else {
            layout_shouye_guangao5.setVisibility(View.GONE);
        }

        List<ShouyeBean.DataBean.ActivityBean> huoDong = shouyeBean.getData().getActivity();//前院活动
        // Up to two activity slots are filled from the first two entries, both center-cropped and
        // rounded with radius 30. With only one entry, the second image keeps whatever it showed
        // before.
        if (huoDong.size() > 0){
            Glide.with(activity).load(huoDong.get(0).getUrl())
                    .transform(new CenterCrop(App.getAppContext()), new GlideRoundTransformBanner(App.getAppContext(), 30))
                    .into(iv_shouye_huodong_imgone);
            if (huoDong.size() > 1){
                Glide.with(activity).load(huoDong.get(1).getUrl())
                        .transform(new CenterCrop(App.getAppContext()), new GlideRoundTransformBanner(App.getAppContext(), 30))
                        .into(iv_shouye_huodong_imgtwo);
            }
        }

        iv_shouye_huodong_imgone.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                // These size guards make a tap on a slot with no matching entry do nothing, since
                // both listeners are set even when the list is short or empty.
                if (huoDong.size() < 1){
                    return;
                }
                String link = huoDong.get(0).getLink();
                if (!"#".equals(link) && !"".equals(link)){
                    Intent intent = new Intent(activity,HFiveActivity.class);
                    intent.putExtra("loadUrl",link);
                    startActivity(intent);
                }
            }
        });
        iv_shouye_huodong_imgtwo.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                if (huoDong.size() < 2){
                    return;
                }
                String link = huoDong.get(1).getLink();
                if (!"#".equals(link) && !"".equals(link)){
                    Intent intent = new Intent(activity,HFiveActivity.class);
                    intent.putExtra("loadUrl",link);
                    startActivity(intent);
                }
            }
        });

        List<ShouyeBean.DataBean.BannerBean> bannerBeanList = shouyeBean.getData().getBanner();//首页轮播图
        List<String> bannerbList = new ArrayList<>();
        // URLs are copied into a parallel list in the same order, so carousel position n matches
        // bannerBeanList entry n in the click handler below.
        for (int i=0;i<bannerBeanList.size();i++){
            bannerbList.add(bannerBeanList.get(i).getUrl());
        }
        xbanner_quanpin.setData(bannerbList,null); //第二个参数为标题，这里没有给出。
        xbanner_quanpin.setmAdapter(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                // Each page loads the URL at its position into the ImageView that XBanner
                // supplies, center-cropped and rounded with radius 25.
                Glide.with(activity).load(bannerbList.get(position))
                        .transform(new CenterCrop(App.getAppContext()), new GlideRoundTransformBanner(App.getAppContext(), 25))
                        .into((ImageView) view);
            }
        });

        xbanner_quanpin.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, int position) {
                String link = bannerBeanList.get(position).getLink();
                if (!"#".equals(link) && !"".equals(link)){
                    Intent intent = new Intent(activity,HFiveActivity.class);
                    intent.putExtra("loadUrl",link);
                    startActivity(intent);
                }
            }
        });

        //首页底部的list
        List<ShouyeBean.DataBean.FloorGoodsListBean> floorGoodsListBeanListList = shouyeBean.getData().getFloorGoodsList();
        List<ShouyeBean.DataBean.FloorGoodsListBean.GoodsListBean> goodsListBeanList = new ArrayList<>();
        // Goods from all floors are flattened into one list in floor order. For example, floors
        // holding 3 and 4 goods give 7 items, with the first floor's three first.
        for (int i=0;i<floorGoodsListBeanListList.size();i++){
            List<ShouyeBean.DataBean.FloorGoodsListBean.GoodsListBean> goodsList = floorGoodsListBeanListList.get(i).getGoodsList();
            goodsListBeanList.addAll(goodsList);
        }

        //广告list
        List<ShouyeBean.DataBean.LongAdBean> longAdBeans = shouyeBean.getData().getLongAd();

        // The long-ad list is set before the goods grid, and each method handles its own empty
        // case.
        setGuanggaoAdapter(longAdBeans);
        setAdapter(goodsListBeanList);
    }

    //广告适配
    private void setGuanggaoAdapter(List<ShouyeBean.DataBean.LongAdBean> longAdBeans) {
        // A null or empty list hides the long-ad RecyclerView; otherwise it is made visible.
        if (longAdBeans != null && longAdBeans.size()>0){
            recy_shouye_guangao_list.setVisibility(View.VISIBLE);
            // The adapter and its one-column grid are created on the first non-empty load. Later
            // loads swap the data into the existing adapter and call notifyDataSetChanged.
            if (shoyeGuanggaoListAdapter == null){
                GridLayoutManager gridLayoutManager = new GridLayoutManager(activity,1){
                    @Override
                    public boolean canScrollVertically() {
                        //禁止reclycleView滑动
                        return false;
                    }
                };
                recy_shouye_guangao_list.setLayoutManager(gridLayoutManager);
                shoyeGuanggaoListAdapter = new ShoyeGuanggaoListAdapter(getContext(),longAdBeans);
                recy_shouye_guangao_list.setAdapter(shoyeGuanggaoListAdapter);
            }else {
                shoyeGuanggaoListAdapter.setLongAd(longAdBeans);
                shoyeGuanggaoListAdapter.notifyDataSetChanged();
            }

            // The click listener is set again on each non-empty load and receives the tapped
            // item's link from the adapter.
            shoyeGuanggaoListAdapter.setGuanggaoClickListener(new ShoyeGuanggaoListAdapter.GuanggaoClickListener() {
                @Override
                public void itemClick(View view, String link) {
//                    首页广告item，具体跳转View调用此方法并传link即可
                    if (!"#".equals(link) && !"".equals(link)){
                        Intent intent = new Intent(activity,HFiveActivity.class);
                        intent.putExtra("loadUrl",link);
                        startActivity(intent);
                    }

                }
            });
        }else {
            recy_shouye_guangao_list.setVisibility(View.GONE);
        }
    }

    //首页底部数据适配
    private void setAdapter(List<ShouyeBean.DataBean.FloorGoodsListBean.GoodsListBean> goodsListBeanList) {
        // With a null or empty goods list nothing changes, so the grid keeps the goods from the
        // last non-empty load and stays visible.
        if (goodsListBeanList != null && goodsListBeanList.size()>0){
            if (shoyeFootListAdapter == null){
                // The grid has two columns. The adapter is built on the first non-empty load, and
                // later loads replace its goods through setGoodsList.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(activity,2){
                    @Override
                    public boolean canScrollVertically() {
                    //禁止reclycleView滑动
                    return false;
                    }
                };
                recy_shouye_list.setLayoutManager(gridLayoutManager);
                shoyeFootListAdapter = new ShoyeFootListAdapter(getContext(),goodsListBeanList);
                recy_shouye_list.setAdapter(shoyeFootListAdapter);
            }else {
                shoyeFootListAdapter.setGoodsList(goodsListBeanList);
                shoyeFootListAdapter.notifyDataSetChanged();
            }

            shoyeFootListAdapter.setFootClickListener(new ShoyeFootListAdapter.FootClickListener() {
                @Override
                public void itemClick(View view,int goodsId) {
                    //跳转
                    Intent intent = new Intent(activity, HFiveActivity.class);
                    // The tapped item's goods id is turned into a detail page URL by APIs.detail.
                    // There is no "#" check here because no raw link is involved.
                    intent.putExtra("loadUrl",APIs.detail(goodsId));
                    startActivity(intent);
                }
            });
        }
    }



}

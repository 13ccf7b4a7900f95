/*
 * Shape of the home-page response: six lists of image links for banners, activities, hotspots,
 * popups, long ads and full-screen ads, plus floors of goods. Each list is independent and reads
 * as null when the server omits it, so callers must check before iterating.
 */
package com.dorvanex.easternqianyuan.bean;

import java.util.List;

//首页内容
public class ShouyeBean extends TongyongBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<BannerBean> banner;
        private List<ActivityBean> activity;
        private List<HotspotBean> hotspot;
        private List<PopupBean> popup;
        private List<LongAdBean> longAd;
        private List<FullScreenAdBean> fullScreenAd;
        private List<FloorGoodsListBean> floorGoodsList;

        public List<BannerBean> getBanner() {
            return banner;
        }

        public List<ActivityBean> getActivity() {
            return activity;
        }

        public List<HotspotBean> getHotspot() {
            return hotspot;
        }

        public List<PopupBean> getPopup() {
            return popup;
        }

        public List<LongAdBean> getLongAd() {
            return longAd;
        }

        public List<FullScreenAdBean> getFullScreenAd() {
            return fullScreenAd;
        }

        public List<FloorGoodsListBean> getFloorGoodsList() {
            return floorGoodsList;
        }

        /**
         * The six link types below add no fields and differ only in the list they come from, so
         * code that accepts LinkBean handles all of them.
         */
        public static class BannerBean extends LinkBean {
        }

        public static class ActivityBean extends LinkBean {
        }

        public static class HotspotBean extends LinkBean {
        }

        public static class PopupBean extends LinkBean {
        }

        public static class LongAdBean extends LinkBean {
        }

        public static class FullScreenAdBean extends LinkBean {
        }

        /**
         * One floor groups a goods list, and floors keep their response order.
         */
        public static class FloorGoodsListBean {
            private List<GoodsListBean> goodsList;

            public List<GoodsListBean> getGoodsList() {
                return goodsList;
            }

            /**
             * A minimal goods card: id, name, picture address and retail price.
             */
            public static class GoodsListBean {
                private int id;
                private String name;
                private String picUrl;
                /**
                 * The price arrives as a double, so decimal amounts such as 0.1 are held
                 * approximately; format it for display.
                 */
                private double retailPrice;

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getPicUrl() {
                    return picUrl;
                }

                public double getRetailPrice() {
                    return retailPrice;
                }
            }
        }
    }
}

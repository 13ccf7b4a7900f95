/*
 * Read-only shape of the profile response: counters, per-status order counts and a list of ad
 * links, nested under data beside the inherited errno and errmsg. The fields have no setters, so
 * only reflective JSON mapping fills them. Absent numbers read as 0, and absent objects or lists
 * read as null.
 */
package com.dorvanex.easternqianyuan.bean;

import java.util.List;

//个人页面：足迹、收藏、优惠券数量，各状态订单数，广告
public class GerenyemianBean extends TongyongBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int footprintNum;
        private int collectNum;
        private int couponNum;
        private OrderBean order;
        private List<AdvertisingBean> advertising;

        public int getFootprintNum() {
            return footprintNum;
        }

        public int getCollectNum() {
            return collectNum;
        }

        public int getCouponNum() {
            return couponNum;
        }

        public OrderBean getOrder() {
            return order;
        }

        public List<AdvertisingBean> getAdvertising() {
            return advertising;
        }

        /**
         * Order counts by status. An absent order object makes getOrder() null, so check it before
         * reading these.
         */
        public static class OrderBean {
            private int unpaid;
            private int unship;
            private int unrecv;
            private int uncomment;

            public int getUnpaid() {
                return unpaid;
            }

            public int getUnship() {
                return unship;
            }

            public int getUnrecv() {
                return unrecv;
            }

            public int getUncomment() {
                return uncomment;
            }
        }

        public static class AdvertisingBean extends LinkBean {
        }
    }
}

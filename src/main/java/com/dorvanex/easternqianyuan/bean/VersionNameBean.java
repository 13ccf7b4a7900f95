/*
 * Shape of the version-check response. newVersion says whether an update is offered, and version
 * carries its description, download address and forceUpdate flag.
 */
package com.dorvanex.easternqianyuan.bean;

//版本检查
public class VersionNameBean extends TongyongBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean newVersion;
        private VersionBean version;

        public boolean isNewVersion() {
            return newVersion;
        }

        public VersionBean getVersion() {
            return version;
        }

        /**
         * Read these only after isNewVersion. An absent version object makes getVersion() null.
         */
        public static class VersionBean {
            private String updateDescribe;
            private String downloadAddress;
            private boolean forceUpdate;

            public String getUpdateDescribe() {
                return updateDescribe;
            }

            public String getDownloadAddress() {
                return downloadAddress;
            }

            public boolean isForceUpdate() {
                return forceUpdate;
            }
        }
    }
}

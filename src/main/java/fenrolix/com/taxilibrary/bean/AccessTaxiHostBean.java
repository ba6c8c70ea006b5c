package fenrolix.com.taxilibrary.bean;

/**
 * 接入服务器地址查询的返回数据。
 */
public class AccessTaxiHostBean {
    private AccessServer accessServer;

    public AccessServer getAccessServer() {
        return accessServer;
    }

    public void setAccessServer(AccessServer accessServer) {
        this.accessServer = accessServer;
    }

    public static class AccessServer {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}

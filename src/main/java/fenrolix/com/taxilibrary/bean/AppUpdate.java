package fenrolix.com.taxilibrary.bean;

/**
 * 版本更新信息：version 为最新 versionCode，updateForce 为 1 时低于 lowestVersion 的版本须强制更新。
 */
public class AppUpdate {
    private int version;
    private String vName;
    private String description;
    private int updateForce;
    private int lowestVersion;

    public int getVersion() {
        return version;
    }

    public String getVName() {
        return vName;
    }

    public String getDescription() {
        return description;
    }

    public int getUpdateForce() {
        return updateForce;
    }

    public int getLowestVersion() {
        return lowestVersion;
    }

    @Override
    public String toString() {
        return "AppUpdate{version=" + version + ", vName='" + vName + "', description='" + description
                + "', updateForce=" + updateForce + ", lowestVersion=" + lowestVersion + "}";
    }
}

/*
 * Describes each build flavor by a name string, a reporting class, a platform class and a numeric
 * channel id. Both flavors share FaceBookAndAppFlyReport and differ only in platform class and
 * channel id, 1 or 2.
 */
package com.rallalia.ludocafe.enums;

import com.rallalia.ludocafe.platforms.JF2GooglePlay;
import com.rallalia.ludocafe.platforms.JF2IDNOfficial;
import com.rallalia.ludocafe.report.FaceBookAndAppFlyReport;

//包类型管理
public enum PackageType {
    GOOGLE_PACKAGE("google_play", FaceBookAndAppFlyReport.class, JF2GooglePlay.class,1),
    OFFICIAL_PACKAGE("official", FaceBookAndAppFlyReport.class, JF2IDNOfficial.class, 2);

    /**
     * Holds the flavor string, such as google_play, which is returned unchanged by getPackageName.
     */
    private String packageName; //包名
    private Class reportClass;  //上报类
    private Class platformClass;    //登录类
    private int cpChannelId;



    public String getPackageName() {
        return packageName;
    }

    public Class getReportClass() {
        return reportClass;
    }
    public Class getPlatformClass() {
        return platformClass;
    }

    public int getCpChannelId() {
        return cpChannelId;
    }

    PackageType(String type, Class reportClass, Class platformClass, int cpChannelId) {
        this.packageName = type;
        this.reportClass = reportClass;
        this.platformClass = platformClass;
        this.cpChannelId = cpChannelId;
    }

}

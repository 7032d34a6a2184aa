/*
 * Video resource metadata that adds lecture details to the shared resource fields: file name,
 * venue, speaker profile, categories, duration, subject terms and organizer. Most fields are plain
 * strings, while the video links are a list and three fields hold Date values.
 */
package com.ralnemex.xuancui.model.video;

import com.ralnemex.xuancui.model.NlcResource;

import java.util.Date;
import java.util.List;

/**
 * 视频元数据
 */
public class MoviesMeta extends NlcResource {
	
    /** 文件名 */
    public String wenJianMing;
    /** 讲座地点 */
    public String jiangzuodidian;
    /** 发布时间 */
    public Date fabushijian;
    /** 视频链接 */
    public List<String> videoUrls;
    /** 人物介绍 */
    public String renwujieshao;
    /** 序号 */
    public String xuhao;
    /** 扩展字段1 */
    public String kuozhan_1;
    /** 扩展字段2 */
    public String kuozhan_2;
    /** 讲座类别1 */
    public String jiangzuoleibie_1;
    /** 讲座类别2 */
    public String jiangzuoleibie_2;
    /** 讲座时长 */
    public String jiangzuoshichang;
    /** 主题词 */
    public String zhutici;
    /** 组织单位 */
    public String zhuzhidanwei;
    /** 单位 */
    public String danwei;
    /** 场次 */
    public String changci;
    public String historyback;
    public String vaw_asx;
    public Date date;
    public Date import_date;
}

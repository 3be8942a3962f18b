/*
 * Public-field record describing one stored video, with no accessors or checks.
 */
package com.weltelor.chenaxiu.domain;

public class VideoEntity {
	public int ID;    //序号 
	public String title;  //视频标题
	public int duration;   //时间长度
	public String filePath;   //保存路径
	public int size;   //文件大小  
}

/*
 * Immutable pair of a channel type and a channel name, set once in the constructor and read
 * through two getters.
 */
package com.example.changchun.happykitchen.bean;

public class ChannelItem{
	private String type;//频道类型
	private String channelName;//频道名称

	public ChannelItem(String type, String channelName) {
		this.type = type;
		this.channelName = channelName;
	}


	public String getChanneName() {
		return channelName;
	}

	public String getType() {
		return type;
	}

}

/*
 * Plain data holders for an ad-server reply: a top-level record with type, status, ad text and a
 * config. The config carries alignment, position, a close setting (delay and type) and a size
 * (height, scale and width). Every field starts as null and is read and written only through its
 * getter and setter.
 */
package com.evvario.mraid.adview;

public class AdServerResponse {
	public AdServerResponse() {
	}

	/**
	 * AdCloseType, AdConfig and AdSize are inner classes, not static nested ones, so each must be
	 * created through an existing AdServerResponse instance. JSONResponseAdServer is static and
	 * package-private, so it needs no enclosing instance.
	 */
	public class AdCloseType {
		Float delay;
		String type;

		public Float getDelay() {
			return delay;
		}

		public String getType() {
			return type;
		}

		public void setDelay(Float delay) {
			this.delay = delay;
		}

		public void setType(String type) {
			this.type = type;
		}

	}

	public class AdConfig {
		String alignment;
		AdCloseType close;
		String position;
		AdSize size;

		public String getAlignment() {
			return alignment;
		}

		public AdCloseType getClose() {
			return close;
		}

		public String getPosition() {
			return position;
		}

		public AdSize getSize() {
			return size;
		}

		public void setAlignment(String alignment) {
			this.alignment = alignment;
		}

		public void setClose(AdCloseType close) {
			this.close = close;
		}

		public void setPosition(String position) {
			this.position = position;
		}

		public void setSize(AdSize size) {
			this.size = size;
		}

	}

	public class AdSize {
		Float height;
		Float scale;
		Float width;

		public Float getHeight() {
			return height;
		}

		public Float getScale() {
			return scale;
		}

		public Float getWidth() {
			return width;
		}

		public void setHeight(Float height) {
			this.height = height;
		}

		public void setScale(Float scale) {
			this.scale = scale;
		}

		public void setWidth(Float width) {
			this.width = width;
		}

	}

	static class JSONResponseAdServer {
		String type;
		String status;
		String ad;
		AdConfig config;

		public String getAd() {
			return ad;
		}

		public AdConfig getConfig() {
			return config;
		}

		public String getStatus() {
			return status;
		}

		public String getType() {
			return type;
		}

		public void setAd(String ad) {
			this.ad = ad;
		}

		public void setConfig(AdConfig config) {
			this.config = config;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setType(String type) {
			this.type = type;
		}

	}

}

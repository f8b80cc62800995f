package cn.sellelia.gzzs.photoselector;

import java.io.Serializable;

/**
 * 一张选中的图片（本地路径）。
 */
public class PhotoModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String originalPath;

	public String getOriginalPath() {
		return originalPath;
	}

	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}
}

package cn.sellelia.gzzs.photoselector;

public class PhotoPreviewActivity { /* TODO skeleton */ }

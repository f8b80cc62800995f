package cn.sellelia.gzzs.photoview2;

public class ImagePagerActivity { /* TODO skeleton */ }

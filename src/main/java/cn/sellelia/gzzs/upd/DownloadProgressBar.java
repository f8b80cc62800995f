package cn.sellelia.gzzs.upd;

public class DownloadProgressBar { /* TODO skeleton */ }

package cn.sellelia.gzzs.encoder;

public class BASE64Encoder { /* TODO skeleton */ }

package com.ralbetec.babybus.babysongfm.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;

public class AppHelperTest {

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}

	@Test
	public void getUrlSortsTheQueryAndSignsTheValues() throws Exception {
		assertEquals("http://api.songs.example/getsonglistbyplaylistid?limit=40&offset=0&playListId=7&sign="
				+ md5("4007YOUR_SIGN_KEY"), AppHelper.getUrl("/getsonglistbyplaylistid", AppHelper.getPlayListParams(7, 0)));
		HashMap<String, Integer> params = new HashMap<String, Integer>();
		params.put("b", 2);
		params.put("B", 1);
		assertEquals("http://x.example/a?c=3&B=1&b=2&sign=" + md5("12YOUR_SIGN_KEY"),
				AppHelper.getUrl("http://x.example/a?c=3", params));
		assertEquals("http://api.songs.example/list", AppHelper.getUrl("/list", null));
	}
}

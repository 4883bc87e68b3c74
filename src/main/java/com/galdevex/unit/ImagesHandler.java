/*
 * Merges several URL strings, each possibly comma-separated, into one comma-joined string in
 * first-seen order. Empty entries, duplicates and any entry containing "nopic" are dropped.
 */
package com.galdevex.unit;

import java.util.ArrayList;

/**
 * 图片处理
 */
public class ImagesHandler {

	/**
	 * Only the whole argument is trimmed, so spaces around inner commas stay part of each entry.
	 * Example: ("a,b", "b", "x/nopic.jpg") gives "a,b". No usable entries gives "".
	 */
	public static String GetOrderShowImages(String... urls) {
		String strUrls = "";

		ArrayList<String> images = new ArrayList<String>();
		for (String tmp : urls) {
			if (!StringUnit.isNullOrEmpty(tmp)) {
				String url = tmp.trim();
				if (url.contains(",")) {
					for (String img : url.split(",")) {
						if (!StringUnit.isNullOrEmpty(img) && !images.contains(img)) {
							if (!img.contains("nopic")) {//默认图
								images.add(img);
							}
						}
					}
				} else {
					if (!images.contains(url)) {
						if (!url.contains("nopic")) {//默认图
							images.add(url);
						}
					}
				}
			}
		}
		if (images.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (String tmp : images) {
				sb.append(tmp + ",");
			}
			strUrls = sb.toString();
			// Removes the trailing comma left by the append loop.
			int tmp = strUrls.lastIndexOf(",");
			if (tmp != -1)
				strUrls = strUrls.substring(0, tmp);
		}
		return strUrls;
	};
}

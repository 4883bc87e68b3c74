/*
 * Reads a province > city > county hierarchy from an XML stream with the Android pull parser and
 * answers lookups on it. One group of methods builds the whole tree with getAllCity. Another group
 * searches a Province list of that shape, which the application object holds under the key
 * "provinces". The remaining methods re-stream the XML on each call, build only what the query
 * needs and stop early once they have it. Every XML method catches parse and IO errors by printing
 * them and returning whatever its result variable holds at that point.
 */
package com.galdevex.unit;

import android.content.Context;
import android.util.Xml;

import com.galdevex.bean.City;
import com.galdevex.bean.County;
import com.galdevex.bean.Province;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 使用pull加载省市区
 */
public class PullCitys {

	/**
	 * 解析全部省市区
	 * 
	 * @param is IO流
	 * @return List<Province>
	 */
	public static ArrayList<Province> getAllCity(InputStream is) {

		// These hold the province, city and county being built. Each is set on its start tag and
		// handed to its parent list on its end tag, so together they follow the XML nesting like a
		// stack.
		Province pro = null;
		City city = null;
		County county = null;
		ArrayList<Province> provinces = new ArrayList<Province>();

		// A fresh list is created at each province and city start tag, so the children of one
		// element never end up in the next.
		List<City> citys = null;
		List<County> countys = null;

		// 是否加载完成
		boolean flag = false;

		try {

			XmlPullParser parser = Xml.newPullParser();
			// The stream is not closed here, so the caller keeps ownership of it.
			parser.setInput(is, "UTF-8");

			int event = parser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {

				// getName is null for text events, so the tag comparisons below simply fail for
				// them.
				String name = parser.getName();

				switch (event) {
				// 文档开始
				case XmlPullParser.START_DOCUMENT:
					break;

				// 标签开始
				case XmlPullParser.START_TAG:

					// 解析省
					if ("province".equals(name)) {
						int id = StringUnit.toInt(parser.getAttributeValue(null, "id"));
						String provName = parser.getAttributeValue(null, "name");
						citys = new ArrayList<City>();

						pro = new Province();
						pro.setId(id);
						pro.setName(provName);
					}

					// 解析市
					if (pro != null && "city".equals(name)) {
						int id = StringUnit.toInt(parser.getAttributeValue(null, "id"));
						String cityName = parser.getAttributeValue(null, "name");
						countys = new ArrayList<County>();

						city = new City();
						city.setId(id);
						city.setName(cityName);
					}

					// 解析县
					if (city != null && "county".equals(name)) {
						int id = StringUnit.toInt(parser.getAttributeValue(null, "id"));
						String countyName = parser.getAttributeValue(null, "name");
						county = new County();
						county.setId(id);
						county.setName(countyName);
					}
					break;

				// 标签结束
				case XmlPullParser.END_TAG:
					// Each end tag closes only its own level. For example, <province id=1
					// name=A><city id=101 name=B><county id=10101 name=C/></city></province>
					// yields province A holding city B, and B holds county C.
					if (pro != null) {
						if ("county".equals(name)) {
							countys.add(county);
							county = null;
						}

						if ("city".equals(name)) {
							city.setCountys(countys);
							citys.add(city);
							// Clearing city means a county start tag that comes before the next
							// city start is ignored.
							city = null;
						}

						if ("province".equals(name)) {
							pro.setCitys(citys);
							provinces.add(pro);
							pro = null;
						}
					}
					break;
				default:
					break;
				}

				// 跳出循环
				if (flag) {
					break;
				}

				event = parser.next();
			}

			// 文档结束
		} catch (XmlPullParserException e) {
			// Provinces are added only on their end tag, so after an error the completed ones are
			// returned and a half-read province is dropped.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return provinces;
	}

	/**
	 * 获取指定省份,or市,or县地址
	 * 
	 * @param context 程序上下文
	 * @param cityId 省、市或县Id
	 * @param isOnly 是否仅获取该级名称
	 * @return String
	 */
	public static String getAddress(Context context, int cityId, boolean isOnly) {
		// The search is depth-first: each province, then its cities, then each city's counties. It
		// returns the first id match, so ids are expected to be unique across all three levels.
		MyApplication app = (MyApplication) context.getApplicationContext();
		if (app != null && app.provinces != null && app.provinces.get("provinces") != null
				&& app.provinces.get("provinces").size() > 0) {
			ArrayList<Province> parr = app.provinces.get("provinces");

			for (int i = 0; i < parr.size(); i++) {
				Province province = parr.get(i);
				int provId = province.getId();
				if (provId == cityId) {
					return province.getName();
				}

				// 查找市
				if (province.getCitys().size() > 0) {
					for (int j = 0; j < province.getCitys().size(); j++) {
						City city = province.getCitys().get(j);
						int cityid = city.getId();

						if (cityid == cityId) {

							if (isOnly) {
								return city.getName();
							}
							// The recursion resolves the parent id through the same search. For
							// example, id 10101 finds county C, 101 gives "A.B", and the result is
							// "A.B.C".
							return getAddress(context, provId, isOnly) + "." + city.getName();
						}

						// 查找县
						if (city.getCountys().size() > 0) {
							for (int n = 0; n < city.getCountys().size(); n++) {

								County county = city.getCountys().get(n);

								if (county.getId() == cityId) {
									if (isOnly) {
										return county.getName();
									}
									return getAddress(context, cityid, isOnly) + "." + county.getName();
								}
							}
						}
					}
				}
			}
		}
		// The empty string is returned both when the list is not loaded and when no id matches.
		return "";
	}

	/**
	 * 查找下级地址，cityId 小于等于0时返回全部省
	 * 
	 * @param context
	 * @param cityId
	 * @return HashMap<Integer,String>
	 */
	public static HashMap<Integer, String> getAllCounty(Context context, int cityId) {
		// The result is null when no province list is loaded, and an empty map when cityId matches
		// nothing.
		MyApplication app = (MyApplication) context.getApplicationContext();
		HashMap<Integer, String> allCounty = null;

		if (app != null && app.provinces != null && app.provinces.get("provinces") != null
				&& app.provinces.get("provinces").size() > 0) {
			ArrayList<Province> parr = app.provinces.get("provinces");

			boolean flag = false;
			// LinkedHashMap keeps the entries in XML order.
			allCounty = new LinkedHashMap<Integer, String>();

			for (int i = 0; i < parr.size(); i++) {
				Province province = parr.get(i);

				int provId = province.getId();
				// A cityId of zero or less lists every province and never looks at the cities.
				if (cityId <= 0) {
					allCounty.put(provId, province.getName());
					continue;
				}

				// 查找市
				if (province.getCitys().size() > 0) {

					for (int j = 0; j < province.getCitys().size(); j++) {
						City city = province.getCitys().get(j);

						int cityid = city.getId();

						// A province match collects all of its cities. The flag then ends the
						// province loop after this province.
						if (provId == cityId) {
							allCounty.put(cityid, city.getName());
							flag = true;
							continue;
						}

						if (city.getCountys().size() > 0) {
							for (int n = 0; n < city.getCountys().size(); n++) {
								County county = city.getCountys().get(n);
								int countyId = county.getId();

								// A city match collects all of its counties. A matching city with
								// no counties never enters this loop, so the map stays empty.
								if (cityid == cityId) {
									allCounty.put(countyId, county.getName());
									flag = true;
								}
							}

							// Stops the city loop once the matching city's counties are in. The
							// check below then ends the province loop.
							if (flag) {
								break;
							}
						}
					}

					if (flag) {
						break;
					}
				}
			}
		}
		return allCounty;
	}

	/**
	 * 获取指定市及其所有县
	 * 
	 * @param is 文件流
	 * @param cityProv 省名称
	 * @param cityName 之级市名称
	 * @return City
	 */
	public static City getAllCounty(InputStream is, String cityProv, String cityName) {

		Province pro = null;
		City city = null;
		County county = null;

		List<City> citys = null;
		List<County> countys = null;

		// 判断指定省是否解析完成
		boolean flag = false;
		// 判断指定市是否添加
		boolean cityFlag = false;
		try {

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int event = parser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {

				String name = parser.getName();

				switch (event) {
				// 文档开始
				case XmlPullParser.START_DOCUMENT:
					break;

				// 标签开始
				case XmlPullParser.START_TAG:

					// 解析省
					if ("province".equals(name)) {
						int id = StringUnit.toInt(parser.getAttributeValue(null, "id"));
						String provName = parser.getAttributeValue(null, "name");

						// A null cityProv throws NullPointerException here, which the catch blocks
						// do not handle. Provinces with other names leave pro null, so their
						// cities are skipped.
						if (cityProv.equals(provName)) {
							pro = new Province();
							pro.setId(id);
							pro.setName(provName);
							citys = new ArrayList<City>();
						}
					}

					// 解析
					if (pro != null && "city".equals(name)) {
						int id = StringUnit.toInt(parser.getAttributeValue(null, "id"));
						String cityNameTemp = parser.getAttributeValue(null, "name");

						// The city is matched by name only inside the chosen province, and it
						// records that province's id and name.
						if (cityName.equals(cityNameTemp)) {
							city = new City();
							countys = new ArrayList<County>();
							city.setId(id);
							city.setName(cityNameTemp);
							city.setProvID(pro.getId());
							city.setProvName(pro.getName());
						}
					}

					// city is never cleared, so counties of later cities in the same province are
					// still created. The !cityFlag check below keeps them out of the result.
					if (city != null && "county".equals(name)) {
						int id = StringUnit.toInt(parser.getAttributeValue(null, "id"));
						String countyName = parser.getAttributeValue(null, "name");
						county = new County();
						county.setId(id);
						county.setName(countyName);
					}
					break;

				// 标签结束
				case XmlPullParser.END_TAG:
					if (pro != null) {

						// 添加城市
						if (city != null && !cityFlag) {
							if ("county".equals(name)) {
								countys.add(county);
								county = null;
							}

							if ("city".equals(name)) {
								city.setCountys(countys);
								citys.add(city);
								cityFlag = true;
							}
						}

						// 添加省
						if ("province".equals(name)) {
							pro.setCitys(citys);
							flag = true;
						}
					}

					break;
				default:
					break;
				}

				// 跳出循环
				if (flag) {
					break;
				}
				event = parser.next();
			}

			// 文档结束
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return city;
	}

	/**
	 * 获取 cityID 所属市及其所有县
	 * 
	 * @param is 文件流
	 * @param cityID 市或县Id
	 * @return City
	 */
	public static City getAllCounty(InputStream is, int cityID) {
		City city = null;
		City _city = null;
		// _city and _countys track whichever city is open, while city is set only once the target
		// is found.
		List<County> _countys = new ArrayList<County>();
		County county = null;

		// 判断是否跳出循环
		boolean cityFlag = false;

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int event = parser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {

				String name = parser.getName();

				switch (event) {
				// 标签开始
				case XmlPullParser.START_TAG:

					// The id is read on every start tag, but only city and county tags compare it,
					// so a province id never matches.
					int id = StringUnit.toInt(parser.getAttributeValue(null, "id"));

					// 实例化 [市]
					if ("city".equals(name)) {

						// The target city is complete once the next city starts. _countys still
						// holds the target's counties because the reset happens further down.
						if (cityFlag) {
							city.setCountys(_countys);
							// 返回
							return city;
						}
						String cityName = parser.getAttributeValue(null, "name");
						_city = new City();
						_city.setId(id);
						_city.setName(cityName);
						_countys = new ArrayList<County>();

						if (cityID == id) {
							city = _city;
							cityFlag = true;
						}
					}

					if (_city != null && "county".equals(name)) {
						String countyName = parser.getAttributeValue(null, "name");
						county = new County();
						county.setId(id);
						county.setName(countyName);

						// A county match selects its enclosing city. The city == null check keeps
						// the first match. For example, id 10101 returns city B with all of B's
						// counties.
						if (cityID == id && city == null) {
							city = _city;
							cityFlag = true;
						}
					}

					break;

				// 标签结束
				case XmlPullParser.END_TAG:
					// 实例化 [市] 成功
					if (_city != null) {
						// 添加县
						if (county != null) {
							// The pending county is added on the next end tag, which is its own
							// closing tag.
							_countys.add(county);
						}
						county = null;
					}
					break;
				default:
					break;
				}

				event = parser.next();
			}

			// 文档结束
			if (cityFlag) {
				city.setCountys(_countys);
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return city;
	}

	/**
	 * 获取 countyId 对应省市县
	 * 
	 * @param is 文件流
	 * @param countyId 市或县Id
	 * @return String
	 */
	@Deprecated
	public static String getAddress(InputStream is, int countyId) {

		// These hold the latest open province and city. They are never cleared, so with proper
		// nesting they always name the enclosing elements.
		String provinceName = "";
		String cityName = "";

		// 判断是否跳出循环
		boolean flag = false;

		StringBuffer buffer = new StringBuffer();

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int event = parser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {

				String name = parser.getName();

				switch (event) {
				// 标签开始
				case XmlPullParser.START_TAG:

					// 实例化 [省]
					if ("province".equals(name)) {
						provinceName = parser.getAttributeValue(null, "name");
					}

					// 实例化 [省] 成功
					if (!StringUnit.isEmpty(provinceName)) {
						if ("city".equals(name)) {
							cityName = parser.getAttributeValue(null, "name");
							int id = StringUnit.toInt(parser.getAttributeValue(null, "id"));

							// A city id gives "Province.City" and a county id gives
							// "Province.City.County". Province ids are not checked, so they yield
							// "".
							if (countyId == id) {
								buffer.append(provinceName).append(".").append(cityName);
								flag = true;
							}
						}
					}

					// 实例化 [市] 成功
					if (!StringUnit.isEmpty(cityName)) {
						// 添加县
						if ("county".equals(name)) {
							int id = StringUnit.toInt(parser.getAttributeValue(null, "id"));
							String countyName = parser.getAttributeValue(null, "name");

							if (countyId == id) {
								buffer.append(provinceName).append(".").append(cityName).append(".").append(countyName);
								flag = true;
							}

						}
					}
					break;

				// 标签结束
				case XmlPullParser.END_TAG:

					break;
				default:
					break;
				}

				// 跳出循环
				if (flag) {
					break;
				}

				event = parser.next();
			}

			// 文档结束
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * 获取指定 cityName的ID
	 * 
	 * @param is 文件流
	 * @param cityProv 省名称
	 * @param cityName 之级市名称
	 * @return City
	 */
	@Deprecated
	public static City getCityId(InputStream is, String cityProv, String cityName) {

		Province pro = null;
		City city = null;

		// 判断是否跳出循环
		boolean flag = false;

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int event = parser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {

				String name = parser.getName();

				switch (event) {
				// 文档开始
				case XmlPullParser.START_DOCUMENT:
					break;

				// 标签开始
				case XmlPullParser.START_TAG:

					// 解析省
					if ("province".equals(name)) {
						int id = StringUnit.toInt(parser.getAttributeValue(null, "id"));
						String provName = parser.getAttributeValue(null, "name");

						// The city is matched by name after the chosen province has been seen. The
						// result carries only the city's id and name, with no counties.
						if (cityProv.equals(provName)) {
							pro = new Province();
							pro.setId(id);
							pro.setName(provName);
						}
					}

					// 解析
					if (pro != null && "city".equals(name)) {
						int id = StringUnit.toInt(parser.getAttributeValue(null, "id"));
						String cityNameTemp = parser.getAttributeValue(null, "name");

						if (cityName.equals(cityNameTemp)) {
							city = new City();
							city.setId(id);
							city.setName(cityNameTemp);
						}

					}
					break;

				// 标签结束
				case XmlPullParser.END_TAG:
					// The matched city's own end tag ends the search. The method returns null if
					// nothing matched.
					if (pro != null && city != null && "city".equals(name)) {
						flag = true;
					}

					break;
				default:
					break;
				}

				// 跳出循环
				if (flag) {
					break;
				}

				event = parser.next();
			}

			// 文档结束
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return city;
	}

	/**
	 * 根据 countyId 获取省市县名称
	 * 
	 * @param is 文件流
	 * @param countyId 要获取省市县的县id
	 * @return ArrayList<String>
	 */
	@Deprecated
	public static ArrayList<String> getCountyName(InputStream is, String countyId) {

		String provinceName = "";
		String cityName = "";

		ArrayList<String> name = new ArrayList<String>();

		// 判断是否退出
		boolean flag = false;

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int event = parser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {

				String xmlName = parser.getName();

				switch (event) {
				// 文档开始
				case XmlPullParser.START_DOCUMENT:
					break;

				// 标签开始
				case XmlPullParser.START_TAG:

					if ("province".equals(xmlName)) {
						provinceName = parser.getAttributeValue(null, "name");
					}

					// These track the latest province and city names so a county match can report
					// its ancestors.
					if ("city".equals(xmlName)) {
						cityName = parser.getAttributeValue(null, "name");
					}

					if ("county".equals(xmlName)) {
						String id = parser.getAttributeValue(null, "id");
						// This is a string comparison, so "0101" does not match "101". A null
						// countyId throws NullPointerException. Only county ids are compared.
						if (countyId.equals(id)) {
							name.add(provinceName);
							name.add(cityName);
							name.add(parser.getAttributeValue(null, "name"));

						}
					}
					break;

				// 标签结束
				case XmlPullParser.END_TAG:

					// The first end tag after a match stops parsing. The list then holds exactly
					// province, city and county names, and it stays empty when no county matched.
					if (name != null && name.size() > 0) {
						flag = true;
					}
					break;
				default:
					break;
				}

				// 跳出循环
				if (flag) {
					break;
				}

				event = parser.next();
			}

			// 文档结束
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return name;
	}
}

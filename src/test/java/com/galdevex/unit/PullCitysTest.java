/*
 * Parses the bundled city.xml into provinces, cities and counties and checks the lookups built on
 * that tree. Address lookup and county listing read the tree from the application's provinces map
 * under the key "provinces", so the test fills that map directly. The other lookups are given the
 * stream and search it by province and city names or by a city or county id.
 */
package com.galdevex.unit;

import static org.junit.Assert.assertEquals;

import com.galdevex.JobCase;
import com.galdevex.bean.City;
import com.galdevex.bean.Province;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PullCitysTest extends JobCase {

	private static InputStream cityXml() {
		// getResourceAsStream opens a new stream on each call, so every parse below starts at the
		// beginning of the file.
		return PullCitys.class.getClassLoader().getResourceAsStream("city.xml");
	}

	@Test
	public void theTreeOfCityXmlAndAnAddressForEachLevel() {
		ArrayList<Province> provinces = PullCitys.getAllCity(cityXml());
		assertEquals(3, provinces.size());
		Province sichuan = provinces.get(1);
		assertEquals("四川省", sichuan.getName());
		assertEquals(2, sichuan.getCitys().size());
		assertEquals(5, sichuan.getCitys().get(0).getCountys().size());
		assertEquals("涪城区", sichuan.getCitys().get(1).getCountys().get(0).getName());

		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.provinces = new HashMap<String, ArrayList<Province>>();
		app.provinces.put("provinces", provinces);
		// 20102 resolves to province, city and county joined by dots, 302 to province and city,
		// and 1 to a province alone. Passing true keeps only the last name, and an unknown id
		// gives an empty string.
		assertEquals("四川省.成都市.青羊区", PullCitys.getAddress(app, 20102, false));
		assertEquals("广东省.深圳市", PullCitys.getAddress(app, 302, false));
		assertEquals("北京市", PullCitys.getAddress(app, 1, false));
		assertEquals("青羊区", PullCitys.getAddress(app, 20102, true));
		assertEquals("", PullCitys.getAddress(app, 999, false));

		// Id 0 lists the provinces, a province id lists its cities and a city id lists its
		// counties, each as the key set of the returned map.
		assertEquals("[1, 2, 3]", PullCitys.getAllCounty(app, 0).keySet().toString());
		assertEquals("[201, 202]", PullCitys.getAllCounty(app, 2).keySet().toString());
		assertEquals("[30201, 30202, 30203]", PullCitys.getAllCounty(app, 302).keySet().toString());
	}

	@Test
	public void aCityFoundByProvinceAndCityNameCarriesItsCounties() {
		City city = PullCitys.getAllCounty(cityXml(), "四川省", "绵阳市");
		assertEquals(202, city.getId());
		assertEquals("绵阳市", city.getName());
		assertEquals("游仙区", city.getCountys().get(1).getName());
		assertEquals(2, city.getCountys().size());
		// A city name that is not under the given province gives null rather than a city from
		// another province.
		assertEquals(null, PullCitys.getAllCounty(cityXml(), "四川省", "广州市"));
	}

	@Test
	public void theLastCityInTheFileFoundByItsIdOrACountyIdCarriesItsCounties() {
		assertEquals(3, PullCitys.getAllCounty(cityXml(), 302).getCountys().size());
		City city = PullCitys.getAllCounty(cityXml(), 30203);
		assertEquals(302, city.getId());
		assertEquals("南山区", city.getCountys().get(2).getName());
	}
}

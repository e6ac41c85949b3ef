/*
 * Converts XML text or a stream into nested HashMaps with dom4j, then reshapes chosen keys.
 * parse(String) encodes the text as UTF-8 and calls parse(InputStream), whose recursive getValue
 * fills one map from the root's children. singleToList edits one key of such a map so it holds a
 * list of maps, each with its phone keys gathered into a pn list. main shows the order: parse
 * first, then singleToList per key.
 */
package lorreren.kalaok.lutongnet.comm;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class Xml2Json {

	/**
	 * Sample for main: one user and one imsidata, so both parse to single maps that singleToList
	 * then wraps.
	 */
	static String xml = " "
			+ "<!--  Copyright Samplesoft  --> "
			+ " <root> " + " <res>1</res>  "
			+

			" <user>  " + " <imsi>460030000000001</imsi>   "
			+ " <pn1>8610000000001</pn1>   "
			+ " <time>000001:15:05</time>   " + " <online>0</online>   "
			+ " </user> " +

			" <imsidata>  " + " <pn>8610000000001</pn>   " + " <area>nj</area>   "
			+ " <imsi>460030000000001</imsi>   " + " </imsidata>   "
			+ " </root> ";

	static String xml02 = "<root><res>1</res><onlineuser>"
			+ "\t<username>card</username>"
			+ "\t<pn1>8610000000002</pn1>"
			+ "\t<ip>203.0.113.10</ip>"
			+ "\t<imsi>460036000000000</imsi>"
			+ "\t<bsid>37AD000D0271</bsid>"
			+ "\t<subnet>01136800A8C0006C7FFFFF0A81010B41000000021200A8C0006C7FFFFF0A81010B419D0206</subnet>"
			+ "\t<time>000000:26:42</time>"
			+ "</onlineuser><onlineuser>"
			+ "\t<username>card</username>"
			+ "\t<pn1>8610000000002</pn1>"
			+ "\t<ip>203.0.113.10</ip>"
			+ "\t<imsi>460036000000000</imsi>"
			+ "\t<bsid>37AD000D0271</bsid>"
			+ "\t<subnet>01136800A8C0006C7FFFFF0A81010B41000000021200A8C0006C7FFFFF0A81010B419D0206</subnet>"
			+ "\t<time>000000:26:42</time>"
			+ "</onlineuser><user>"
			+ "\t<imsi>460036000000000</imsi>"
			+ "\t<time>000000:26:42</time>"
			+ "\t<online>1</online>"
			+ "</user><user>"
			+ "\t<pn1>8610000000002</pn1>"
			+ "\t<imsi>460036000000000</imsi>"
			+ "\t<time>000000:26:42</time>"
			+ "\t<online>1</online>"
			+ "</user><imsidata>"
			+ "\t<imsi>460036000000000</imsi>"
			+ "\t<pn>8610000000002</pn>"
			+ "\t<area>wx</area>"
			+ "</imsidata></root>";

	public static Map parse(String xmlContent) throws Exception {

		InputStream in = new ByteArrayInputStream(xmlContent.getBytes("UTF-8"));
		return parse(in);
	}

	/**
	 * Only child elements reach the map: the root's own name and every attribute are dropped.
	 */
	public static Map parse(InputStream in) throws Exception {
		
		SAXReader reader = new SAXReader();
		// reject DOCTYPE declarations so no external entities are resolved
		reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document document = reader.read(in);
		Element root = document.getRootElement();
		Map map = new HashMap();
		getValue(root, map);
		System.out.println(map);
		return map;
	}

	// Text-only elements become strings, others nested maps; repeated names are collected into a list
	private static void getValue(Element root, Map map) {

		Iterator outerTags = root.elementIterator();

		while (outerTags.hasNext()) {

			Element element = (Element) outerTags.next();
			System.out.println(element.getName());

			// An element without child elements, an empty one included, is stored as its text
			// string.
			if (element.isTextOnly()) {

				// A repeated text-only name overwrites, so two res children leave only the second
				// text.
				map.put(element.getName(), element.getText());
			} else {

				Map nodeMap = new HashMap();
				// A first repeat wraps the earlier value and the new map in a list, and later
				// repeats append. For example, two onlineuser elements give a two-map list.
				Object oldMap = map.get(element.getName());

				if (oldMap != null) {
					List list = null;

					if (!(oldMap instanceof List)) {

						list = new ArrayList();
						list.add(oldMap);
					} else {

						list = (List) oldMap;
					}
					list.add(nodeMap);
					map.put(element.getName(), list);
				} else {

					map.put(element.getName(), nodeMap);
				}

				getValue(element, nodeMap);
			}
		}
	}

	/**
	 * Leaves the map unchanged when the key is absent or holds a string. A single map gets a new
	 * one-item list; a list is kept and its maps are edited in place.
	 */
	public static void singleToList(Map map, String key) {

		Object onlineUser = map.get(key);

		if (onlineUser != null && onlineUser instanceof Map) {

			pnToArray((Map) onlineUser);
			List list = new ArrayList();
			list.add(onlineUser);

			map.put(key, list);
		} else if (onlineUser != null && onlineUser instanceof List) {

			List<Map> onlineUsers = (List) onlineUser;

			for (Map oneMap : onlineUsers) {
				pnToArray(oneMap);
			}
		}
	}

	// Gathers "pn" or "pn1", "pn2", ... into a single "pn" list
	private static void pnToArray(Map map) {

		List phoneNumbers = new ArrayList();
		// An existing pn wins: it becomes a one-item list and any pn1, pn2 keys stay.
		Object phoneNumber = map.get("pn");

		if (phoneNumber == null) {
			// Removes pn1, pn2 and so on in order and stops at the first gap, so with pn1 and pn3
			// only pn1 is gathered.
			for (int i = 1;; i++) {

				Object otherPhoneNumber = map.remove("pn" + i);
				if (otherPhoneNumber == null) {
					break;
				}

				phoneNumbers.add(otherPhoneNumber);
			}
		} else {
			phoneNumbers.add(phoneNumber);
		}
		// Written every time, so a map with no phone keys gets an empty list, and a second call
		// wraps the earlier list in another.
		map.put("pn", phoneNumbers);
	}

	/**
	 * onlineuser is absent from this sample, so that call changes nothing; user and imsidata
	 * become one-item lists.
	 */
	public static void main(String[] args) throws Exception {

		Map map = parse(xml);
		singleToList(map, "onlineuser");
		singleToList(map, "user");
		singleToList(map, "imsidata");
		System.out.println(map);
	}
}

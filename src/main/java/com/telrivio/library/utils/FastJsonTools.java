package com.telrivio.library.utils;

import com.alibaba.fastjson.parser.DefaultJSONParser;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class FastJsonTools {

	/** The object in json as cls, or null when it can't be parsed. */
	public static <T> T getBean(String json, Class<T> cls) {
		T bean = null;
		try {
			DefaultJSONParser parser = parser(json, cls);
			bean = parser.parseObject(cls);
			parser.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	/** The array in json as a list of cls; empty, never null, when it can't be parsed. */
	public static <T> List<T> getBeans(String json, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		try {
			DefaultJSONParser parser = parser(json, cls);
			parser.parseArray(cls, list);
			parser.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * A non-static inner bean (such as MyEvaluteBean.EvaluteItem) is created by fastjson from the
	 * parser's context object, so an instance of its enclosing class is put there.
	 */
	private static DefaultJSONParser parser(String json, Class<?> cls) throws Exception {
		DefaultJSONParser parser = new DefaultJSONParser(json);
		if (cls.isMemberClass() && !Modifier.isStatic(cls.getModifiers())) {
			parser.setContext(cls.getDeclaringClass().newInstance(), null);
		}
		return parser;
	}
}

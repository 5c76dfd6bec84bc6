/*
 * Wraps URLClassLoader only so callers can add a search URL after construction; the constructors
 * pass their arguments straight to the superclass.
 */
package jp.brisarex.unitloader;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandlerFactory;

/**
 * jar等から、UNITクラスをLoadさせるためのクラスローダー
 * Class-Path等にクラスパスを記述し、別のjarに独自に持っているクラス等を踏み台にできるクラスローダー
 */
public class URLUnitLoader extends URLClassLoader {
	public URLUnitLoader(URL[] urls) {
		super(urls);
	}
	public URLUnitLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}
	public URLUnitLoader(URL[] urls, ClassLoader parent,
			URLStreamHandlerFactory factory) {
		super(urls, parent, factory);
	}
	/**
	 * Gives outside code access to the protected addURL; a URL added here is searched after the
	 * ones already held.
	 */
	public void setURL(URL url){
		addURL(url);
	}
	

}

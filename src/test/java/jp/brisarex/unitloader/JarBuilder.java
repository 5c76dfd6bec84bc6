/*
 * Builds jars for tests at run time. Each source is written to a temporary folder under the name
 * of its public class, compiled by the system javac against the test class path, and packed into a
 * jar whose manifest is "Manifest-Version: 1.0" plus the caller's header lines. container()
 * supplies source for a UnitContainer subclass whose doQuit writes a marker file, so a test can
 * see that doQuit ran.
 */
package jp.brisarex.unitloader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.ToolProvider;

/**
 * テスト用：ソースをjavacでコンパイルし、マニフェスト付きのjarを作る
 */
class JarBuilder {

	/**
	 * 各ユニットが doQuit で起動フォルダに quit-クラス名 のファイルを書く UnitContainer のソース
	 */
	static String container(String strPackage, String strClass) {
		// The marker goes into user.dir as read when doQuit runs, named "quit-" plus the class
		// name; for container("pc", "Gamma") it is quit-Gamma. Any exception while writing it is
		// swallowed.
		return "package " + strPackage + "; public class " + strClass + " extends jp.brisarex.unitcontainer.UnitContainer {"
				+ " public void doAction() {} public void UnitInterfaceListener(String s) {}"
				+ " public void doQuit() { try { java.nio.file.Files.writeString(java.nio.file.Path.of("
				+ "System.getProperty(\"user.dir\"), \"quit-" + strClass + "\"), \"quit\"); } catch (Exception e) {} } }";
	}

	/**
	 * strManifest holds only extra headers, each ending in "\n"; an empty string gives a manifest
	 * with just the version line. The parent folder of jarPath is created if needed.
	 */
	static Path jar(Path jarPath, String strManifest, String... strSources) throws Exception {
		Path dirSrc = Files.createTempDirectory("src");
		Path dirOut = Files.createTempDirectory("classes");
		// The running test class path lets the sources compile against UnitContainer and the other
		// project classes.
		List<String> lstArgs = new ArrayList<String>(List.of("-cp", System.getProperty("java.class.path"), "-d", dirOut.toString()));
		for (String strSource : strSources) {
			// The file is named after the first "public class X" match, because javac wants a
			// public class in a file of the same name; a source with no match makes group(1)
			// throw.
			Matcher matcher = Pattern.compile("public class (\\w+)").matcher(strSource);
			matcher.find();
			Path file = dirSrc.resolve(matcher.group(1) + ".java");
			Files.writeString(file, strSource);
			lstArgs.add(file.toString());
		}
		// A nonzero result means compile errors; the null streams send javac's messages to the
		// standard streams.
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, lstArgs.toArray(new String[0])) != 0) {
			throw new IllegalStateException("javac");
		}
		Manifest manifest = new Manifest(new ByteArrayInputStream(("Manifest-Version: 1.0\n" + strManifest).getBytes("UTF-8")));
		Files.createDirectories(jarPath.getParent());
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jarPath), manifest)) {
			// Only regular files get entries, named relative to the output folder with '/'
			// separators, for example pa/Alpha.class.
			for (Path file : (Iterable<Path>) Files.walk(dirOut).filter(Files::isRegularFile)::iterator) {
				out.putNextEntry(new JarEntry(dirOut.relativize(file).toString().replace(File.separatorChar, '/')));
				out.write(Files.readAllBytes(file));
			}
		}
		return jarPath;
	}
}

/*
 * Stand-in for the jaul artifact version lookup: reads the version from the artifact's Maven
 * pom.properties on the class path, or gives DEV_VERSION when there is none.
 */
package com.sshtools.jaul;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Properties;

public final class ArtifactVersion {

	private ArtifactVersion() {
	}

	public static String getVersion(String appId, String groupId, String artifactId) {
		return getVersion(groupId, artifactId);
	}

	public static String getVersion(String groupId, String artifactId) {
		try (var in = ArtifactVersion.class.getClassLoader()
				.getResourceAsStream("META-INF/maven/" + groupId + "/" + artifactId + "/pom.properties")) {
			if (in == null)
				return "DEV_VERSION";
			var props = new Properties();
			props.load(in);
			return props.getProperty("version", "DEV_VERSION");
		} catch (IOException ioe) {
			throw new UncheckedIOException(ioe);
		}
	}
}

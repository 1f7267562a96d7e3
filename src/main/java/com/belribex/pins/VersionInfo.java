/*
 * Parses a dotted version string into up to four integer parts and orders versions by those parts,
 * major first.
 */
package com.belribex.pins;

public final class VersionInfo implements Comparable
{

	@Override
	public final int compareTo(Object obj)
	{
		return compareVersion((VersionInfo) obj);
	}

	public VersionInfo(String ver)
	{
		// Parts past the fourth are ignored, and missing or non-numeric parts stay 0, so 2.10.x
		// gives 2, 10, 0, 0.
		String subver[] = ver.split("\\.");
		int count = subver.length;
		if (count > 0)
		{
			major = parseNumber(subver[0]);
		}
		if (count >= 2)
		{
			minor = parseNumber(subver[1]);
		}
		if (count >= 3)
		{
			patch = parseNumber(subver[2]);
		}
		if (count >= 4)
		{
			build = parseNumber(subver[3]);
		}
		text = ver;
	}

	private static int parseNumber(String content)
	{
		try
		{
			return Integer.valueOf(content);
		} catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * Compares part by part as numbers, so 1.2 is below 1.10, and 1.2 equals 1.2.0 even though
	 * their text differs.
	 */
	public final int compareVersion(VersionInfo ver)
	{
		if (major > ver.major)
		{
			return 1;
		}
		if (major < ver.major)
		{
			return -1;
		}
		if (minor > ver.minor)
		{
			return 1;
		}
		if (minor < ver.minor)
		{
			return -1;
		}
		if (patch > ver.patch)
		{
			return 1;
		}
		if (patch < ver.patch)
		{
			return -1;
		}
		if (build > ver.build)
		{
			return 1;
		}
		return build >= ver.build ? 0 : -1;
	}

	public final String toString()
	{
		return (new StringBuilder("Ver:")).append(text).toString();
	}

	private int major;
	private int minor;
	private int patch;
	private int build;
	private String text;
}

/*
 * Turns SVG path data text into an android.graphics.Path with winding fill. findCommandIndices
 * marks every letter, and getSegmentArgs cuts out the numbers that follow each one. parsePath
 * walks the commands in order and makes relative coordinates absolute. Across iterations it keeps
 * the current point, the subpath start and the last curve control point, which Z, S and T read.
 */
package com.belribex.pins;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class SvgPathParser {
	private static final String EMPTY = "";

	public static Path parsePath(String pathData) {
		Path path = new Path();
		path.setFillType(Path.FillType.WINDING);

		List<Integer> indexOfSegments = findCommandIndices(pathData);

		PointF pointF = new PointF();
		// start of the current subpath, last control point of the previous curve
		PointF startF = new PointF();
		PointF ctrlF = new PointF();
		char lastType = ' ';
		for(int i = 0; i < indexOfSegments.size(); i++) {
			char commandType = pathData.charAt(indexOfSegments.get(i));
			String[] args = null;
			try {
				// Any exception here leaves args null, so that command is skipped. An
				// argument-free command such as Z yields one empty string and still reaches the
				// switch.
				args = getSegmentArgs(pathData, indexOfSegments, i);
			} catch (Exception e) {
			}
			if (args == null || args.length <=0) {
				continue;
			}
			// lowercase commands are relative: add the current point to their coordinates
			if ('a' <= commandType && commandType <= 'y') {
				// The range stops at 'y', so 'z', whose only argument is an empty string, never
				// reaches Float.parseFloat.
				for (int j = 0; j < args.length; j++) {
					// v offsets by y, h by x, and other commands alternate x then y by index; from
					// (10,20), "l 3 4" becomes "13.0" and "24.0".
					float base = commandType == 'v' || (commandType != 'h' && j % 2 == 1) ? pointF.y : pointF.x;
					args[j] = String.valueOf(Float.parseFloat(args[j]) + base);
				}
			}
			// S/T start with the previous curve's control point reflected about the current point, else the current point
			PointF reflected = new PointF(pointF.x, pointF.y);
			if ("CcSs".indexOf(lastType) >= 0 && "Ss".indexOf(commandType) >= 0
					|| "QqTt".indexOf(lastType) >= 0 && "Tt".indexOf(commandType) >= 0) {
				// Example: a C ending at (10,10) with second control point (8,6) gives a following
				// S the first control point (12,14).
				reflected.set(2 * pointF.x - ctrlF.x, 2 * pointF.y - ctrlF.y);
			}
			// Set only after the reflection test, so that test sees the previous command; skipped
			// segments leave it unchanged.
			lastType = commandType;
			switch (commandType) {
			case 'M':
			case 'm':
				pointF.set(Float.parseFloat(args[0]), Float.parseFloat(args[1]));
				startF.set(pointF.x, pointF.y);
				path.moveTo(pointF.x, pointF.y);
				break;
			case 'L':
			case 'l':
				pointF.set(Float.parseFloat(args[0]), Float.parseFloat(args[1]));
				path.lineTo(pointF.x, pointF.y);
				break;
			case 'H':
			case 'h':
				pointF.set(Float.parseFloat(args[0]), pointF.y);
				path.lineTo(pointF.x, pointF.y);
				break;
			case 'V':
			case 'v':
				pointF.set(pointF.x, Float.parseFloat(args[0]));
				path.lineTo(pointF.x, pointF.y);
				break;
			case 'C':
			case 'c':
				// Only the second control point is kept, since that is the one a following S
				// reflects.
				ctrlF.set(Float.parseFloat(args[2]), Float.parseFloat(args[3]));
				pointF.set(Float.parseFloat(args[4]), Float.parseFloat(args[5]));
				path.cubicTo(Float.parseFloat(args[0]), Float.parseFloat(args[1]), 
						Float.parseFloat(args[2]), Float.parseFloat(args[3]),
						Float.parseFloat(args[4]), Float.parseFloat(args[5])
					);
				break;
			case 'Q':
			case 'q':
				ctrlF.set(Float.parseFloat(args[0]), Float.parseFloat(args[1]));
				pointF.set(Float.parseFloat(args[2]), Float.parseFloat(args[3]));
				path.quadTo(Float.parseFloat(args[0]), Float.parseFloat(args[1]), 
						Float.parseFloat(args[2]), Float.parseFloat(args[3])
					);
				break;
			case 'S':
			case 's':
				path.cubicTo(reflected.x, reflected.y,
						Float.parseFloat(args[0]), Float.parseFloat(args[1]),
						Float.parseFloat(args[2]), Float.parseFloat(args[3])
					);
				ctrlF.set(Float.parseFloat(args[0]), Float.parseFloat(args[1]));
				pointF.set(Float.parseFloat(args[2]), Float.parseFloat(args[3]));
				break;
			case 'T':
			case 't':
				path.quadTo(reflected.x, reflected.y,
						Float.parseFloat(args[0]), Float.parseFloat(args[1]));
				// Storing the reflected point lets a chain of T commands keep reflecting.
				ctrlF.set(reflected.x, reflected.y);
				pointF.set(Float.parseFloat(args[0]), Float.parseFloat(args[1]));
				break;
			case 'Z':
			case 'z':
				path.close();
				// Returning to the subpath start makes relative commands after Z measure from
				// there.
				pointF.set(startF.x, startF.y);
				break;
			default:
				break;
			}
		}
		return path;
	}

	/**
	 * Example: for "M10,20 30 40" the text "10,20 30 40" becomes "10 20 30 40", then
	 * "10,20,30,40", giving four arguments.
	 */
	private static String[] getSegmentArgs(String pathData, List<Integer> indexOfSegments,
			int i) {
		// Text between this command letter and the next one (or the end), commas and spaces used as separators
		String pointString = pathData.substring(indexOfSegments.get(i) + 1,
				i + 1 < indexOfSegments.size() ? indexOfSegments.get(i + 1) : pathData.length()).trim().replace(",", " ").replaceAll(
						" +", ",");
		return pointString.split(",");
	}

	/**
	 * Every ASCII letter, upper or lower case, counts as a command start, in order of position.
	 */
	private static List<Integer> findCommandIndices(String pathData) {
		List<Integer> indexOfSegments = new ArrayList<Integer>();
		char charAt;
		for(int i = 0 ; i < pathData.length(); i++) {
			charAt = pathData.charAt(i);
			if ('A' <= charAt && charAt <= 'Z') {
				indexOfSegments.add(i);
			} else if ('a' <= charAt && charAt <= 'z') {
				indexOfSegments.add(i);
			}
		}
		return indexOfSegments;
	}
}

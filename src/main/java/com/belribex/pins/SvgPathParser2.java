package com.belribex.pins;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SvgPathParser2 {
	private static final String EMPTY = "";

	public static Path parsePath(String pathData) {
		Path path = new Path();
		path.setFillType(Path.FillType.WINDING);

		List<Integer> indexOfSegments = findCommandIndices(pathData);

		PointF pointF = new PointF();
		for(int i = 0; i < indexOfSegments.size(); i++) {
			char commandType = pathData.charAt(indexOfSegments.get(i));
			String[] args = null;
			try {
				args = getSegmentArgs(pathData, indexOfSegments, i);
			} catch (Exception e) {
			}
			if (args == null || args.length <=0) {
				continue;
			}
			switch (commandType) {
			case 'M':
			case 'm':
				pointF.set(Float.parseFloat(args[0]), Float.parseFloat(args[1]));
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
				pointF.set(Float.parseFloat(args[4]), Float.parseFloat(args[5]));
				path.cubicTo(Float.parseFloat(args[0]), Float.parseFloat(args[1]), 
						Float.parseFloat(args[2]), Float.parseFloat(args[3]),
						Float.parseFloat(args[4]), Float.parseFloat(args[5])
					);
				break;
			case 'Q':
			case 'q':
				pointF.set(Float.parseFloat(args[2]), Float.parseFloat(args[3]));
				path.quadTo(Float.parseFloat(args[0]), Float.parseFloat(args[1]), 
						Float.parseFloat(args[2]), Float.parseFloat(args[3])
					);
				break;
			case 'S':
			case 's':
				path.cubicTo(pointF.x, pointF.y,
						Float.parseFloat(args[0]), Float.parseFloat(args[1]),
						Float.parseFloat(args[2]), Float.parseFloat(args[3])
					);
				pointF.set(Float.parseFloat(args[2]), Float.parseFloat(args[3]));
				break;
			case 'T':
			case 't':
				path.quadTo(pointF.x, pointF.y, 
						Float.parseFloat(args[0]), Float.parseFloat(args[1]));
				pointF.set(Float.parseFloat(args[0]), Float.parseFloat(args[1]));
				break;
			case 'Z':
			case 'z':
				path.close();
				break;
			default:
				break;
			}
		}
		return path;
	}

	private static String[] getSegmentArgs(String pathData, List<Integer> indexOfSegments,
			int i) {
		// Text between this command letter and the next one, commas dropped and spaces used as separators
		String pointString = pathData.substring(indexOfSegments.get(i) + 1,
				indexOfSegments.get(i + 1)).trim().replace(",", EMPTY).replace(
						" ", ",");
		String[] args = pointString.split(",");
		new StringBuilder().append("pointString.split:").append(
				Arrays.toString(args));
		return pointString.split(",");
	}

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

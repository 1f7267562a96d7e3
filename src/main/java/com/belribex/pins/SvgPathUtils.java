/*
 * Turns SVG path data into an Android Path, and scales a Path into a screen area. parsePath treats
 * every ASCII letter as the start of a command and splits the text up to the next letter into
 * arguments. It converts lowercase (relative) arguments to absolute ones against the current
 * point, then adds the matching segment. The current point, the start of the subpath and the last
 * control point are carried from one command to the next. fitPath builds a scale-then-translate
 * matrix and applies it to the given Path in place, returning that same object.
 */
package com.belribex.pins;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class SvgPathUtils {
    private static final String TAG = "avc";

    /**
     * 将 svg path 字符串解析为 Path
     * @param _Path svg path 字符串
     * @return 解析得到的 Path，参数拆分失败的指令会被跳过
     */
    public static Path parsePath(String _Path) {
        Path path = new Path();
        path.setFillType(Path.FillType.WINDING);

        // 当前点位置，当前子路径起点，上一条曲线的控制点
        PointF curPoint = new PointF();
        PointF startPoint = new PointF();
        PointF ctrlPoint = new PointF();
        char lastToken = ' ';

        List<Integer> indexs = findCommandIndices(_Path);
        for (int i = 0; i < indexs.size(); i++) {
            // 当前指令的索引
            Integer cmdIndex = indexs.get(i);

            // 具体的 path 数据
            String[] datas = null;
            try {
                datas = splitArgs(_Path, indexs, i);

            }
            catch (Exception e) {
                // 拆分失败时跳过该指令
            }
            // The empty argument text of Z still splits into one empty string, so Z is not skipped
            // here.
            if (datas == null || datas.length <= 0) {
                continue;
            }

            // 当前指令
            char token = _Path.charAt(cmdIndex);
            // 小写为相对指令，坐标加上当前点
            if ('a' <= token && token <= 'y') {
                for (int j = 0; j < datas.length; j++) {
                    float base = token == 'v' || (token != 'h' && j % 2 == 1) ? curPoint.y : curPoint.x;
                    datas[j] = String.valueOf(Float.parseFloat(datas[j]) + base);
                }
            }
            // S/T 的第一个控制点是上一条同类曲线控制点关于当前点的对称点，否则是当前点
            PointF reflected = new PointF(curPoint.x, curPoint.y);
            if ("CcSs".indexOf(lastToken) >= 0 && "Ss".indexOf(token) >= 0
                    || "QqTt".indexOf(lastToken) >= 0 && "Tt".indexOf(token) >= 0) {
                // Example: current point (10,10) with stored control point (6,8) reflects to
                // (14,12). When the previous command is not of the same family, the current point
                // is used.
                reflected.set(2 * curPoint.x - ctrlPoint.x, 2 * curPoint.y - ctrlPoint.y);
            }
            lastToken = token;
            switch (token) {
                case 'm':
                case 'M':
                    curPoint.set(Float.parseFloat(datas[0]), Float.parseFloat(datas[1]));
                    startPoint.set(curPoint.x, curPoint.y);
                    path.moveTo(curPoint.x, curPoint.y);
                    break;
                case 'l':
                case 'L':
                    curPoint.set(Float.parseFloat(datas[0]), Float.parseFloat(datas[1]));
                    path.lineTo(curPoint.x, curPoint.y);
                    break;
                case 'q':
                case 'Q':
                    ctrlPoint.set(Float.parseFloat(datas[0]), Float.parseFloat(datas[1]));
                    curPoint.set(Float.parseFloat(datas[2]), Float.parseFloat(datas[3]));
                    path.quadTo(Float.parseFloat(datas[0]), Float.parseFloat(datas[1]),
                            Float.parseFloat(datas[2]), Float.parseFloat(datas[3]));
                    break;
                case 'c':
                case 'C':
                    // C keeps its second control point, which is the one a following S reflects.
                    ctrlPoint.set(Float.parseFloat(datas[2]), Float.parseFloat(datas[3]));
                    curPoint.set(Float.parseFloat(datas[4]), Float.parseFloat(datas[5]));
                    path.cubicTo(Float.parseFloat(datas[0]), Float.parseFloat(datas[1]),
                            Float.parseFloat(datas[2]), Float.parseFloat(datas[3]),
                            Float.parseFloat(datas[4]), Float.parseFloat(datas[5]));
                    break;
                case 's':
                case 'S':
                    path.cubicTo(reflected.x, reflected.y,
                            Float.parseFloat(datas[0]), Float.parseFloat(datas[1]),
                            Float.parseFloat(datas[2]), Float.parseFloat(datas[3]));
                    ctrlPoint.set(Float.parseFloat(datas[0]), Float.parseFloat(datas[1]));
                    curPoint.set(Float.parseFloat(datas[2]), Float.parseFloat(datas[3]));
                    break;
                case 't':
                case 'T':
                    path.quadTo(reflected.x, reflected.y,
                            Float.parseFloat(datas[0]), Float.parseFloat(datas[1]));
                    // T stores its reflected point as the new control point, so a chain of T
                    // commands keeps reflecting.
                    ctrlPoint.set(reflected.x, reflected.y);
                    curPoint.set(Float.parseFloat(datas[0]), Float.parseFloat(datas[1]));
                    break;
                case 'h':
                case 'H':
                    curPoint.set(Float.parseFloat(datas[0]), curPoint.y);
                    path.lineTo(curPoint.x, curPoint.y);
                    break;
                case 'v':
                case 'V':
                    curPoint.set(curPoint.x, Float.parseFloat(datas[0]));
                    path.lineTo(curPoint.x, curPoint.y);
                    break;
                case 'z':
                case 'Z':
                    path.close();
                    // After a close, the current point returns to the subpath start, and the next
                    // relative command measures from there.
                    curPoint.set(startPoint.x, startPoint.y);
                    break;
            }
        }

        return path;
    }

    private static String[] splitArgs(String _Path, List<Integer> indexs, int i) {
        // 当前指令的数据字符串
        String str = _Path.substring(indexs.get(i) + 1, i + 1 < indexs.size() ? indexs.get(i+1) : _Path.length()).trim();

        // 逗号和空格统一为分隔符 ,
        str = str.replace(",", " ").replaceAll(" +", ",");

        return str.split(",");
    }

    private static List<Integer> findCommandIndices(String _Path) {
        List<Integer> indices = new ArrayList<>();

        for (int i = 0; i < _Path.length(); i++) {
            char ch = _Path.charAt(i);

            // Every ASCII letter, upper or lower case, marks the start of a command.
            if ('A' <= ch && ch <= 'Z') {
                indices.add(i);
            }
            else if ('a' <= ch && ch <= 'z') {
                indices.add(i);
            }
        }

        return indices;
    }


    /**
     * 把 path 从数据区域缩放到画布区域。
     * 不填充时按一个方向的比例等比缩放，并在另一个方向上居中。
     *
     * @param _Path            svg path
     * @param _width           path 数据区域宽
     * @param _height          path 数据区域高
     * @param _ScreenWidth     path 占用的画布宽
     * @param _ScreenHeigth    path 占用的画布高
     * @param _FitScreenBounds path 数据框同画布是否填充
     * @return 返回根据目标的区域重新生成的 path
     */
    public static Path fitPath(Path _Path, float _width, float _height,
                               float _ScreenWidth, float _ScreenHeigth,
                               boolean _FitScreenBounds) {
        // x方向缩放比例
        float sx = _ScreenWidth / _width;
        // y方向缩放比例
        float sy = _ScreenHeigth / _height;

        // x 和 y 方向的平移
        float dx = 0, dy = 0;

        // When filling, the two scales stay independent and no translation is added, so the aspect
        // ratio can change.
        Matrix matrix = new Matrix();

        // 填充区域，直接按缩放比例缩放到画布区域
        if (_FitScreenBounds) {
        } else {
            // 画图区域，宽<高
            if (_width < _height) {
                // x比例<y比例，则用sx并竖直居中, 否则用sy并水平居中
                if (sx < sy) {
                    sy = sx;
                    dy = (_ScreenHeigth - _height * sy) / 2;
                } else {
                    sx = sy;
                    dx = (_ScreenWidth - _width * sx) / 2;
                }
            }
            // 画图区域，宽>高
            else if (_width > _height) {
                // x比例>y比例，则用sy并水平居中, 否则用sx并竖直居中
                if (sx > sy) {
                    sx = sy;
                    dx = (_ScreenWidth - _width * sx) / 2;
                } else {
                    sy = sx;
                    dy = (_ScreenHeigth - _height * sy) / 2;
                }
            }
            // 画图区域宽高一致
            else {
                // 画布宽<画布高，则用sx并竖直居中, 否则用sy并水平居中
                if (_ScreenWidth < _ScreenHeigth) {
                    sy = sx;
                    dy = (_ScreenHeigth - _height * sy) / 2;
                } else {
                    sx = sy;
                    dx = (_ScreenWidth - _width * sx) / 2;
                }
            }
        }

        // The scale is applied first, so dx and dy are in screen units. The given Path is
        // transformed in place and returned.
        matrix.postScale(sx, sy);
        matrix.postTranslate(dx, dy);
        _Path.transform(matrix);

        return _Path;
    }

}

/*
 * Stand-in for svg-android (com.larvalabs.svgandroid), whose jar no registry serves. It reads the
 * plain shapes of an SVG file (rect, circle, ellipse, line, polyline, polygon and paths made of
 * M/L/H/V/Z commands, with fill, stroke and stroke-width given as attributes or in style) and
 * records them into a Picture of the document's size (width/height, else the viewBox).
 */
package com.larvalabs.svgandroid;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SVGParser {

    public static SVG getSVGFromResource(Resources resources, int resId) {
        InputStream in = resources.openRawResource(resId);
        try {
            return parse(in);
        } finally {
            try { in.close(); } catch (Exception ignored) { }
        }
    }

    static SVG parse(InputStream in) {
        Picture picture = new Picture();
        Canvas canvas = null;
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, null);
            for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                if (ev != XmlPullParser.START_TAG) continue;
                String tag = p.getName();
                if ("svg".equals(tag)) {
                    float w = num(p.getAttributeValue(null, "width"), 0);
                    float h = num(p.getAttributeValue(null, "height"), 0);
                    String vb = p.getAttributeValue(null, "viewBox");
                    if ((w <= 0 || h <= 0) && vb != null) {
                        float[] v = numbers(vb);
                        if (v.length == 4) { w = v[2]; h = v[3]; }
                    }
                    canvas = picture.beginRecording(Math.max(1, Math.round(w)), Math.max(1, Math.round(h)));
                    continue;
                }
                if (canvas == null) continue;
                Path path = shape(p, tag);
                if (path == null) continue;
                String fill = attr(p, "fill");
                String stroke = attr(p, "stroke");
                boolean open = "line".equals(tag) || "polyline".equals(tag);
                if (!open && !"none".equals(fill)) {
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(color(fill, Color.BLACK));
                    canvas.drawPath(path, paint);
                }
                if (stroke != null && !"none".equals(stroke)) {
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(num(attr(p, "stroke-width"), 1));
                    paint.setColor(color(stroke, Color.BLACK));
                    canvas.drawPath(path, paint);
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("SVG could not be read", e);
        } finally {
            if (canvas != null) picture.endRecording();
        }
        return new SVG(picture);
    }

    private static Path shape(XmlPullParser p, String tag) {
        Path path = new Path();
        switch (tag) {
            case "rect": {
                float x = num(p.getAttributeValue(null, "x"), 0), y = num(p.getAttributeValue(null, "y"), 0);
                float w = num(p.getAttributeValue(null, "width"), 0), h = num(p.getAttributeValue(null, "height"), 0);
                float rx = num(p.getAttributeValue(null, "rx"), 0), ry = num(p.getAttributeValue(null, "ry"), rx);
                path.addRoundRect(new RectF(x, y, x + w, y + h), rx, ry, Path.Direction.CW);
                return path;
            }
            case "circle": {
                float r = num(p.getAttributeValue(null, "r"), 0);
                path.addCircle(num(p.getAttributeValue(null, "cx"), 0), num(p.getAttributeValue(null, "cy"), 0), r, Path.Direction.CW);
                return path;
            }
            case "ellipse": {
                float cx = num(p.getAttributeValue(null, "cx"), 0), cy = num(p.getAttributeValue(null, "cy"), 0);
                float rx = num(p.getAttributeValue(null, "rx"), 0), ry = num(p.getAttributeValue(null, "ry"), 0);
                path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
                return path;
            }
            case "line":
                path.moveTo(num(p.getAttributeValue(null, "x1"), 0), num(p.getAttributeValue(null, "y1"), 0));
                path.lineTo(num(p.getAttributeValue(null, "x2"), 0), num(p.getAttributeValue(null, "y2"), 0));
                return path;
            case "polyline":
            case "polygon": {
                float[] v = numbers(p.getAttributeValue(null, "points"));
                for (int i = 0; i + 1 < v.length; i += 2) {
                    if (i == 0) path.moveTo(v[i], v[i + 1]); else path.lineTo(v[i], v[i + 1]);
                }
                if ("polygon".equals(tag)) path.close();
                return path;
            }
            case "path":
                return pathData(p.getAttributeValue(null, "d"));
            default:
                return null;
        }
    }

    /** Path data with absolute and relative M, L, H, V and Z commands. */
    private static Path pathData(String d) {
        Path path = new Path();
        if (d == null) return path;
        List<String> tokens = new ArrayList<String>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[MmLlHhVvZz]|-?[0-9]*\\.?[0-9]+(?:[eE][-+]?[0-9]+)?").matcher(d);
        while (m.find()) tokens.add(m.group());
        float x = 0, y = 0, sx = 0, sy = 0;
        char cmd = 'M';
        int i = 0;
        while (i < tokens.size()) {
            String t = tokens.get(i);
            if (Character.isLetter(t.charAt(0))) { cmd = t.charAt(0); i++; }
            boolean rel = Character.isLowerCase(cmd);
            switch (Character.toUpperCase(cmd)) {
                case 'Z':
                    path.close(); x = sx; y = sy;
                    continue;
                case 'M':
                    x = (rel ? x : 0) + Float.parseFloat(tokens.get(i++));
                    y = (rel ? y : 0) + Float.parseFloat(tokens.get(i++));
                    path.moveTo(x, y); sx = x; sy = y;
                    cmd = rel ? 'l' : 'L';
                    break;
                case 'L':
                    x = (rel ? x : 0) + Float.parseFloat(tokens.get(i++));
                    y = (rel ? y : 0) + Float.parseFloat(tokens.get(i++));
                    path.lineTo(x, y);
                    break;
                case 'H':
                    x = (rel ? x : 0) + Float.parseFloat(tokens.get(i++));
                    path.lineTo(x, y);
                    break;
                case 'V':
                    y = (rel ? y : 0) + Float.parseFloat(tokens.get(i++));
                    path.lineTo(x, y);
                    break;
                default:
                    i++;
            }
        }
        return path;
    }

    /** An attribute, or the same property inside style="a:b;c:d". */
    private static String attr(XmlPullParser p, String name) {
        String v = p.getAttributeValue(null, name);
        if (v != null) return v.trim();
        String style = p.getAttributeValue(null, "style");
        if (style != null) {
            for (String part : style.split(";")) {
                int c = part.indexOf(':');
                if (c > 0 && part.substring(0, c).trim().equals(name)) return part.substring(c + 1).trim();
            }
        }
        return null;
    }

    private static int color(String v, int def) {
        if (v == null) return def;
        v = v.trim().toLowerCase(Locale.ROOT);
        if (v.matches("#[0-9a-f]{3}")) {
            v = "#" + v.charAt(1) + v.charAt(1) + v.charAt(2) + v.charAt(2) + v.charAt(3) + v.charAt(3);
        }
        try {
            return Color.parseColor(v);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    private static float num(String v, float def) {
        if (v == null) return def;
        String s = v.trim().replaceAll("(px|pt)$", "");
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static float[] numbers(String v) {
        if (v == null) return new float[0];
        String[] parts = v.trim().split("[\\s,]+");
        float[] out = new float[parts.length];
        int n = 0;
        for (String s : parts) {
            if (s.isEmpty()) continue;
            out[n++] = Float.parseFloat(s);
        }
        float[] r = new float[n];
        System.arraycopy(out, 0, r, 0, n);
        return r;
    }
}

/* Replacement for svg-android's SVGParser (the served 2.0.3 reads String internals by reflection
 * and fails on Java 9+): reads <svg width height viewBox> and <path d fill stroke stroke-width>
 * with the path commands M L H V C Q Z (absolute and relative), records the drawing into a
 * Picture and keeps each closed path as a fillable region, in document order. */
package com.larvalabs.svgandroid;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an SVG stream with an XML pull parser and turns each path's d attribute into an android
 * Path, moved and scaled from the viewBox to width by height. It draws each path into a Picture
 * with its fill and stroke, and keeps as regions, in document order, the paths whose data ends in
 * Z. Unlike svg-android, which also draws shapes such as rect and circle, groups, transforms and
 * gradients, this parser reads only svg and path elements and skips every other element.
 */
public class SVGParser {
  private static final Pattern TOKEN =
      Pattern.compile("[A-Za-z]|[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

  public static PathSVG getSVGFromInputStream(InputStream in) throws IOException {
    try {
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(in, null);
      Picture picture = new Picture();
      Canvas canvas = null;
      Matrix matrix = new Matrix();
      RectF bounds = new RectF();
      List<Path> regions = new ArrayList<Path>();
      for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
        if (event != XmlPullParser.START_TAG) {
          continue;
        }
        if ("svg".equals(parser.getName())) {
          float[] viewBox = parseNumbers(parser.getAttributeValue(null, "viewBox"));
          float width = parseLength(parser.getAttributeValue(null, "width"), viewBox, 2);
          float height = parseLength(parser.getAttributeValue(null, "height"), viewBox, 3);
          if (viewBox.length == 4) {
            matrix.setTranslate(-viewBox[0], -viewBox[1]);
            matrix.postScale(width / viewBox[2], height / viewBox[3]);
          }
          bounds.set(0, 0, width, height);
          canvas = picture.beginRecording((int) width, (int) height);
        } else if ("path".equals(parser.getName()) && canvas != null) {
          String d = parser.getAttributeValue(null, "d");
          Path path = parsePath(d);
          path.transform(matrix);
          drawPath(parser, canvas, path);
          // Only a Z at the very end counts, so a path that closes earlier and then goes on is
          // drawn but not kept as a region.
          if (d.trim().matches("(?s).*[zZ]$")) {
            regions.add(path);
          }
        }
      }
      if (canvas == null) {
        throw new IOException("No <svg> element");
      }
      picture.endRecording();
      PathSVG svg = new PathSVG(picture, bounds);
      svg.setPaths(regions);
      return svg;
    } catch (XmlPullParserException e) {
      throw new IOException("Cannot parse SVG: " + e.getMessage(), e);
    }
  }

  private static void drawPath(XmlPullParser parser, Canvas canvas, Path path) {
    Integer fill = parseColor(parser.getAttributeValue(null, "fill"), "black");
    Integer stroke = parseColor(parser.getAttributeValue(null, "stroke"), "none");
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    if (fill != null) {
      paint.setColor(fill);
      canvas.drawPath(path, paint);
    }
    if (stroke != null) {
      String width = parser.getAttributeValue(null, "stroke-width");
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(width == null ? 1 : Float.parseFloat(width));
      paint.setColor(stroke);
      canvas.drawPath(path, paint);
    }
  }

  private static Integer parseColor(String value, String byDefault) {
    String color = value == null ? byDefault : value.trim();
    if ("none".equals(color)) {
      return null;
    }
    if (color.matches("#[0-9a-fA-F]{3}")) {
      color = color.replaceAll("([0-9a-fA-F])", "$1$1");
    }
    return Color.parseColor(color);
  }

  private static float parseLength(String value, float[] viewBox, int index) {
    if (value != null) {
      return Float.parseFloat(value.replace("px", "").trim());
    }
    if (viewBox.length == 4) {
      return viewBox[index];
    }
    throw new IllegalArgumentException("SVG has neither width/height nor viewBox");
  }

  private static float[] parseNumbers(String value) {
    List<String> tokens = tokenize(value == null ? "" : value);
    float[] numbers = new float[tokens.size()];
    for (int i = 0; i < numbers.length; i++) {
      numbers[i] = Float.parseFloat(tokens.get(i));
    }
    return numbers;
  }

  private static List<String> tokenize(String value) {
    List<String> tokens = new ArrayList<String>();
    Matcher matcher = TOKEN.matcher(value);
    while (matcher.find()) {
      tokens.add(matcher.group());
    }
    return tokens;
  }

  /** Builds a path from the d attribute; a number after a command repeats it (after M: L). */
  static Path parsePath(String d) {
    final List<String> tokens = tokenize(d);
    Path path = new Path();
    char command = 0;
    float x = 0, y = 0, startX = 0, startY = 0;
    int[] pos = { 0 };
    while (pos[0] < tokens.size()) {
      String token = tokens.get(pos[0]);
      boolean letter = Character.isLetter(token.charAt(0));
      if (letter) {
        command = token.charAt(0);
        pos[0]++;
      } else if (command == 'M' || command == 'm') {
        command = command == 'M' ? 'L' : 'l';
      }
      float ox = Character.isLowerCase(command) ? x : 0;
      float oy = Character.isLowerCase(command) ? y : 0;
      switch (Character.toUpperCase(command)) {
      case 'M':
        x = startX = ox + next(tokens, pos);
        y = startY = oy + next(tokens, pos);
        path.moveTo(x, y);
        break;
      case 'L':
        x = ox + next(tokens, pos);
        y = oy + next(tokens, pos);
        path.lineTo(x, y);
        break;
      case 'H':
        x = ox + next(tokens, pos);
        path.lineTo(x, y);
        break;
      case 'V':
        y = oy + next(tokens, pos);
        path.lineTo(x, y);
        break;
      case 'C': {
        float x1 = ox + next(tokens, pos), y1 = oy + next(tokens, pos);
        float x2 = ox + next(tokens, pos), y2 = oy + next(tokens, pos);
        x = ox + next(tokens, pos);
        y = oy + next(tokens, pos);
        path.cubicTo(x1, y1, x2, y2, x, y);
        break;
      }
      case 'Q': {
        float x1 = ox + next(tokens, pos), y1 = oy + next(tokens, pos);
        x = ox + next(tokens, pos);
        y = oy + next(tokens, pos);
        path.quadTo(x1, y1, x, y);
        break;
      }
      case 'Z':
        if (!letter) {
          throw new IllegalArgumentException("Number after Z in: " + d);
        }
        path.close();
        x = startX;
        y = startY;
        break;
      default:
        throw new IllegalArgumentException("Unsupported path command '" + command + "' in: " + d);
      }
    }
    return path;
  }

  private static float next(List<String> tokens, int[] pos) {
    if (pos[0] >= tokens.size() || Character.isLetter(tokens.get(pos[0]).charAt(0))) {
      throw new IllegalArgumentException("Missing number at token " + pos[0]);
    }
    return Float.parseFloat(tokens.get(pos[0]++));
  }
}

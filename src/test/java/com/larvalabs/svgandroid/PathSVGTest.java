/*
 * Parses small SVG documents from strings and checks the regions the parser builds. Closed paths
 * become regions numbered in document order. Their bounds come back through getById and their hit
 * testing through findPathId. Relative and absolute commands, packed numbers and a viewBox scale
 * are each traced to expected rectangles.
 */
package com.larvalabs.svgandroid;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Parsing SVG paths into regions, and finding the region under a point. */
@RunWith(RobolectricTestRunner.class)
public class PathSVGTest {

    /**
     * The parser reads a stream, so the markup is encoded as UTF-8 bytes first.
     */
    private static PathSVG parse(String svg) throws IOException {
        return SVGParser.getSVGFromInputStream(new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8)));
    }

    private static RectF bounds(PathSVG svg, int id) {
        RectF bounds = new RectF();
        svg.getById(id).computeBounds(bounds, true);
        return bounds;
    }

    @Test
    public void relativeAndAbsoluteCommandsGiveTheSameRegions() throws IOException {
        PathSVG svg = parse("<svg width='200' height='100'>"
                + "<path d='M10 10 H60 V60 L10 60 Z'/>"
                + "<path d='m110 10 h50 v50 l-50 0 z'/>"
                + "<path d='M10 70 C10 90 60 90 60 70 Q35 60 10 70 Z'/>"
                + "<path d='m110 70 c0 20 50 20 50 0 q-25 -10 -50 0 z'/>"
                + "<path d='M0 0 L200 100' stroke='black'/>" // not closed: no region
                + "<path d='m10-5 40,0-20.5e0,4z'/>" // implicit lineto after m, packed numbers
                + "</svg>");
        assertEquals(200, svg.getPicture().getWidth());
        assertEquals(new RectF(10, 10, 60, 60), bounds(svg, 0));
        assertEquals(new RectF(110, 10, 160, 60), bounds(svg, 1));
        // The curve's extent is not written out: the relative copy starts at 110 instead of 10, so
        // shifting the absolute bounds right by 100 must give the relative copy's bounds.
        RectF absolute = bounds(svg, 2);
        absolute.offset(100, 0);
        assertEquals(absolute, bounds(svg, 3));
        // The sixth path gets id 4 because the unclosed stroke before it got none. From (10,-5)
        // the implicit relative lineto 40,0 reaches (50,-5), and -20.5,4 then reaches (29.5,-1),
        // giving x 10..50 and y -5..-1.
        assertEquals(new RectF(10, -5, 50, -1), bounds(svg, 4));
    }

    @Test
    public void viewBoxIsScaledToTheSize() throws IOException {
        PathSVG svg = parse("<svg width='600' height='300' viewBox='0 0 300 150'><path d='M10 10 H60 V60 Z'/></svg>");
        assertEquals(600, svg.getPicture().getWidth());
        // A 300x150 viewBox drawn at 600x300 scales by 2, so the square's 10..60 becomes 20..120.
        assertEquals(new RectF(20, 20, 120, 120), bounds(svg, 0));
    }

    @Test
    public void findsTheRegionUnderAPointOrNearItOrNone() throws IOException {
        PathSVG svg = parse("<svg width='300' height='300'>"
                + "<path d='M10 10 H60 V60 H10 Z'/><path d='M100 100 H200 V200 H100 Z'/></svg>");
        assertEquals(0, svg.findPathId(30, 30));
        assertEquals(1, svg.findPathId(150, 150));
        // A point 15 above and left of the second square counts, while a point 10 right of the
        // first square misses, so the tolerance is not the same on every side.
        assertEquals(1, svg.findPathId(85, 85)); // within the tolerance above and left of a region
        assertEquals(-1, svg.findPathId(250, 30));
        assertEquals(-1, svg.findPathId(70, 30)); // right of the first region
    }
}

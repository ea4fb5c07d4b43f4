package hms.map;

import hms.map.core.draw.Paintable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What a map view draws over its basin's schematic: the animation players; a fresh one draws none. */
public class MapContent {
	final List<Paintable> players = new CopyOnWriteArrayList<>();
}

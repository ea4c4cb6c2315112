/*
 * Reads a Tiled TMX map with SAX and turns its objects into level content. The map element
 * supplies the tile size, and every later pixel value is divided by it and doubled, so one tile
 * spans 2 world units. The map element must therefore come first. Each object element is routed by
 * its type to the ShapeBuilder, or to the mode for circles. Polyline and property children use the
 * state left by their object, and the end of every object calls applyAction.
 */
package com.veltelin.circles;

import com.badlogic.gdx.Gdx;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class TmxMapHandler extends DefaultHandler {
	private int tileWidth, tileHeight;
	/**
	 * Set per object: 1 for a good area, 2 for a polyline obstacle, 0 otherwise. parsePolyline
	 * builds nothing for 0.
	 */
	private int objectKind;
	/**
	 * Origin of the current object in world units, kept so its polyline child can offset its
	 * points.
	 */
	private float startX, startY;
	private ShapeBuilder mapBuilder;
	private BallController mode;
	
	public TmxMapHandler(ShapeBuilder builder, BallController modedata) {
		this.mapBuilder = builder;
		this.mode = modedata;
	}
	
	/**
	 * Any parser or read failure is rethrown unchecked. The stream is closed either way, and a
	 * failing close is ignored.
	 */
	public void load(String fileName) {		
		InputStream in = Gdx.files.internal(fileName).read();
	
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			sp.parse(in, this);
		} 
		catch (Exception e) {
			throw new RuntimeException(e);
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} 
				catch (IOException e) {}
			}
		}
	}
	
	private void parsePolyline(Attributes attributes) {
		String v = attributes.getValue("points");
		String[] parts = v.split(" ");
		// The last point is dropped and at most 4 remain. Example: points 0,0 64,0 64,32 0,32 0,0
		// with 32-pixel tiles give 5 parts and 4 vertices, the third being 4, 2 plus the object
		// origin.
		int vertexCount = parts.length - 1;
		vertexCount = vertexCount > 4 ? 4 : vertexCount;
		float[] vertices = new float[vertexCount * 2];
		for (int i = 0; i < vertexCount; i++) {
			String[] parts2 = parts[i].split(",");
			float posX = Float.parseFloat(parts2[0]) / tileWidth * 2.0f;
			float posY = Float.parseFloat(parts2[1]) / tileHeight * 2.0f;
			posX += startX;
			posY += startY;
			vertices[i * 2] = posX;
			vertices[i * 2 + 1] = posY;
		}
		if (this.objectKind == 1) {
			mapBuilder.addGoodArea(vertices);
		}
		else if (this.objectKind == 2) {
			mapBuilder.addPolygonObstacle(vertices);
		}
	}
	
	// Tiled saves map data in .tmx file as pixels
	
	public void endElement(String uri, String localName, String rawName) {
		// A SAX parser that is not namespace aware leaves localName empty, so the qualified name
		// is used instead.
		String part = localName.equals("") ? rawName : localName;
		if (part.equalsIgnoreCase("object")) {
			// Runs at the end of every object, whatever its type, after its properties and
			// polyline have been read.
			mapBuilder.applyAction();
		}
	}

	public void startElement(String uri, String localName, String rawName, Attributes attributes) {
		String part = localName.equals("") ? rawName : localName;
		if (part.equalsIgnoreCase("map")) {
			this.tileWidth = Integer.parseInt(attributes.getValue("tilewidth"));
			this.tileHeight = Integer.parseInt(attributes.getValue("tileheight"));
		}
		else if (part.equalsIgnoreCase("object")) {
			String v = attributes.getValue("type");
			// Example: x 96 with 32-pixel tiles gives 6.
			this.startX = Float.parseFloat(attributes.getValue("x")) / this.tileWidth * 2.0f;
			this.startY = Float.parseFloat(attributes.getValue("y")) / this.tileHeight * 2.0f;
			if (v.equalsIgnoreCase("goodarea")) {
				this.objectKind = 1;
			}
			else if (v.equalsIgnoreCase("obstacle") && attributes.getValue("width") == null) {
				this.objectKind = 2;
			}
			else {
				this.objectKind = 0;
				// Half sizes in world units: a width of 64 with 32-pixel tiles gives 4, halved to
				// 2. The origin then moves by the half size, from the object's corner to its
				// center.
				float halfX = Float.parseFloat(attributes.getValue("width")) / this.tileWidth * 2.0f / 2;
				float halfY = Float.parseFloat(attributes.getValue("height")) / this.tileHeight * 2.0f / 2;
				this.startX += halfX;
				this.startY += halfY;
				if (v.equalsIgnoreCase("floor")) {
					mapBuilder.queueFloor(startX, startY, halfX, halfY);
				}
				else if (v.equalsIgnoreCase("border")) {
					mapBuilder.queueBorder(startX, startY, halfX, halfY);
				}
				else if (v.equalsIgnoreCase("ball")) {
					mapBuilder.addSpawnPoint(startX, startY);
				}
				else if (v.equalsIgnoreCase("circle")) {
					// Circles go to the mode, so each game mode decides what they become.
					mode.addCircle(startX, startY, halfX, halfY);
				}
				else if (v.equalsIgnoreCase("badarea")) {
					mapBuilder.addBadArea(startX, startY, halfX, halfY);
				}
				else if (v.equalsIgnoreCase("badarea_round")) {
					mapBuilder.addRoundBadArea(startX, startY, halfX, halfY);
				}
				else if (v.equalsIgnoreCase("obstacle")) {
					mapBuilder.addObstacle(startX, startY, halfX, halfY);
				}
				else if (v.equalsIgnoreCase("obstacle_round")) {
					mapBuilder.addRoundObstacle(startX, startY, halfX, halfY);
				}
				else if (v.equalsIgnoreCase("split_round")) {
					mapBuilder.addRoundSplit(startX, startY, halfX, halfY);
				}
				else if (v.equalsIgnoreCase("sensor")) {
					mapBuilder.addSensor(startX, startY, halfX, halfY);
				}
			}
		}
		else if (part.equalsIgnoreCase("property")) {
			// Properties apply to the builder's current node and are skipped when there is none.
			if (mapBuilder.currentNode != null) {
				String category = attributes.getValue("name");
				String v = attributes.getValue("value");
				if (category.equalsIgnoreCase("dir")) {
					// direction - not used
				}
				else if (category.equalsIgnoreCase("number")) {
					int number = Integer.parseInt(v);
					mapBuilder.currentNode.group = number;
				}
				else if (category.equalsIgnoreCase("startTime")) {
					int startTime = Integer.parseInt(v);
					mapBuilder.currentNode.startRespawn(startTime);
				}
				else if (category.equalsIgnoreCase("posY")) {
					float posY = Float.parseFloat(v);
					mapBuilder.currentNode.height = posY;
					// The height is stored and also applied to the model right away.
					mapBuilder.currentNode.model.transform.translate(0.0f, posY, 0.0f);		
				}
				else if (category.equals("rotY")) {
					float angle = Float.parseFloat(v);
					mapBuilder.setRotation(mapBuilder.currentNode, angle);
				}
			}
		}
		else if (part.equalsIgnoreCase("polyline")) {
			parsePolyline(attributes);
		}
	}
	
}

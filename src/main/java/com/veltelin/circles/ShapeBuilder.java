/*
 * Builds the libGDX render models for a level's pieces and pairs most of them with physics objects
 * made by the BodyManager. Builders make Models with one shared ModelBuilder, append them to the
 * caller's models list, wrap them in ModelInstances appended to instances, and, when a body is
 * made, store the returned Ball in instance.userData and in currentNode. Render space lies in the
 * x/z plane while the BodyManager is given (x, -z), so z values and centers are negated on the
 * way. Floor and border rectangles are only queued until flushRects merges each list into one
 * model. Several public add methods queue effects on the StateManager, directly or through
 * applyAction, which acts on currentNode.
 */
package com.veltelin.circles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.veltelin.circles.action.FlashEffect;
import com.veltelin.circles.action.GrowEffect;
import com.veltelin.circles.action.HighlightEffect;
import com.veltelin.circles.action.ScaleEffect;
import com.veltelin.circles.action.SlideEffect;
import com.veltelin.circles.action.TiltEffect;

import java.util.ArrayList;
import java.util.Iterator;

public class ShapeBuilder
    {
    /**
     * Holds the Vector2 spawn positions from addSpawnPoint; the list is handed in by the caller.
     */
    private ArrayList points;
    /**
     * Pending floor rectangles from queueFloor, each with its center in x/y and half sizes in
     * width/height; flushRects turns them into one grid model and empties the list.
     */
    private ArrayList floorRects;
    /**
     * Pending border rectangles from queueBorder, stored like floorRects; flushRects turns them
     * into 2.4-high boxes with static bodies and empties the list.
     */
    private ArrayList borderRects;
    /**
     * Only addCircle appends to this list, and in the ringed case only the center Ball, not its
     * linked rings.
     */
    private ArrayList nodes;

    private final boolean created;

    /**
     * One builder is reused by every method, so each begin must be closed by end before the next
     * begin; addBoxModel, addPlaneModel, addBoxPart and addGridPart only add parts and rely on
     * their caller's begin.
     */
    private ModelBuilder modelBuilder;
    /**
     * Receives every Model built here; lazily shared models are added once, on first build, and
     * rect list models are inserted at index 0.
     */
    private ArrayList models;
    private ArrayList instances;
    /**
     * Last Ball handed back by the BodyManager. Builders whose createType makes no body leave it
     * as it was, queueFloor and queueBorder set it to null, and the public add methods that tint
     * or animate a node read it right after building.
     */
    public Ball currentNode;
    private Model shadowModel;
    /**
     * Built once by getLargeSphere and getSmallSphere and instanced per ball.
     */
    public Model sphereLarge;
    public Model sphereSmall;
    private Material plainMaterial;
    private Material sideMaterial;
    private Material bodyMaterial;
    private Material ringMaterial;
    private Material shadowMaterial;
    private Material groundMaterial;
    private Material glassMaterial;
    private Material edgeMaterial;
    private Material accentMaterial;

    /**
     * Lazily built quads for addFlat, one for each alt value.
     */
    private Model flatModel;
    private Model flatModelAlt;

    private StateManager actionQueue;
    /**
     * Scratch matrix for setRotation; created in initColors, so it exists only when skipLoad was
     * false.
     */
    private Matrix4 tempMatrix;
    /**
     * Filled by createTrail with the trail quad's vertex data and written back by setVertexHeight.
     */
    private float[] vertexBuffer;
    private BodyManager nodeFactory;
    /**
     * Diffuse color given to the body, ring and shadow materials.
     */
    public  Color grayColor;
    private Color whiteColor;
    private Color yellowColor;
    private Color redColor;
    private Color blueColor;
    private Color greenColor;
    private Color yellowDarkColor;
    private Color redDarkColor;
    private Color blueDarkColor;
    private Color greenDarkColor;

    public ShapeBuilder (BodyManager nodeFactory,
                         ArrayList models,
                         ArrayList instances,
                         ArrayList points,
                         ArrayList nodes,
                         StateManager actionQueue,
                         boolean skipLoad)
	    {
	    created = true;

	    this.nodeFactory = nodeFactory;
	    this.models = models;
	    this.instances = instances;
	    this.points = points;
	    this.nodes = nodes;
	    this.actionQueue = actionQueue;

	    // With skipLoad true none of the colors, tempMatrix or vertexBuffer are created and only
	    // plainMaterial is built, so the methods that use colors, the matrix, the buffer or the
	    // other materials need skipLoad false.
	    if (!skipLoad)
	        {
		    initColors ();
	        }

	    modelBuilder = new ModelBuilder ();
	    // initColors must run first because bodyMaterial, ringMaterial and shadowMaterial take
	    // grayColor as their diffuse color.
	    initMaterials (skipLoad);

	    floorRects = new ArrayList ();
	    borderRects = new ArrayList ();
	    }

    /**
     * Maps a group number to its light color: 1 yellow, 2 red, 3 blue, 4 green; any other value,
     * including 0 and negatives, gives white. The result is the shared field itself, and the
     * callers here copy its values with set rather than keep it.
     */
    private Color pickColor (int group)
	    {
	    Color color;

	    switch (group)
	        {
            case 1:
                color = yellowColor;
                break;

            case 2:
                color = redColor;
                break;

            case 3:
                color = blueColor;
                break;

            case 4:
                color = greenColor;
                break;

            default:
                color = whiteColor;
	        }
	    return color;
	    }

    /**
     * Builds a 24-segment disc of the given radius centered at (0, y, 0) facing +y, so the
     * instance transform places it; circleModelAt bakes the center into the vertices instead. It
     * runs its own begin and end, so no builder session may be open.
     */
    private Model circleModel (float radius, float y, Material material)
	    {
	    modelBuilder.begin ();

	    modelBuilder.part ("circle", GL20.GL_TRIANGLES, attributeMask, material)
	            .circle (radius, 24, 0f, y, 0, 0, 1, 0);

	    Model model = modelBuilder.end ();

	    return model;
	    }

    /**
     * Chooses the mesh by array length: exactly 6 floats make a triangle, any other length is read
     * as four (x, z) corners and needs at least 8. The mesh is built before the flip below, so it
     * keeps the render z values while the caller's array ends up negated; {1, 2, 3, 4, 5, 6}
     * becomes {1, -2, 3, -4, 5, -6}.
     */
    private ModelInstance addPolyInstance (float[] verts, Material material)
	    {
	    Model model;

	    if (verts.length == 6)
	        {
		    model = triangleModel (verts, material);
	        }
	    else
	        {
		    model = quadModel (verts, material);
	        }

	    models.add (model);

	    ModelInstance instance = new ModelInstance (model);

	    instances.add (instance);

	    int vLen = verts.length;

	    // flip the z values for the physics world
	    for (int v = 1; v < vLen; v += 2)
	        {
		    verts[v] = -verts[v];
	        }

	    return instance;
	    }

    /**
     * Wraps a point in a VertexInfo with an upward normal and no color or texture coordinate set,
     * for the triangle and quad models lying flat at y 0.
     */
    private MeshPartBuilder.VertexInfo vertexAt (Vector3 vertexPos)
	    {
	    MeshPartBuilder.VertexInfo vertexInfo = new MeshPartBuilder.VertexInfo ();

	    vertexInfo.setPos (vertexPos);
	    vertexInfo.setNor (0, 1, 0);

	    return vertexInfo;
	    }

    /**
     * The mesh is a flat 24-segment disc baked at its world position by circleModelAt, so the
     * instance transform stays identity. The disc's height is centerY, and the body is placed at
     * (centerX, centerY, -centerZ).
     */
    private Ball addSphereNode (float centerX,
                                float centerY,
                                float centerZ,
                                float radius,
                                boolean withBody)
	    {
	    Model model = circleModelAt (centerX,
	                                 centerY,
	                                 centerZ,
	                                 radius, bodyMaterial);

	    models.add (model);

	    ModelInstance instance = new ModelInstance (model);

	    instances.add (instance);

	    // Only the physics body gets the radius 0.2 smaller. Callers needing the drawn radius set
	    // node.radius afterwards, as addCircle does.
	    radius = radius - 0.2f;

	    // A drawn radius of 1.5 gives the body 1.3; withBody is passed on unchanged.
	    Ball node = nodeFactory.addCircle (instance,
	                                               radius,
	                                               centerX,
	                                               centerY,
	                                               -centerZ,
	                                               withBody);
	    currentNode = node;
	    instance.userData = node;
	    return node;
	    }

    /**
     * Adds to the open builder a prism over any four-cornered outline: a top face at height y
     * through (leftX, topZ), (rightX, bottomZ), (cornerX, cornerZ) and (gapX, gapZ) in that order,
     * plus one wall per edge from y down to 0, with no bottom face. The caller must call begin
     * before and end after.
     */
    private void addBoxModel (float leftX,
                              float topZ,
                              float rightX,
                              float bottomZ,
                              float cornerX,
                              float cornerZ,
                              float gapX,
                              float gapZ,
                              float y,
                              Material material)
	    {
	    MeshPartBuilder part = modelBuilder.part ("box", GL20.GL_TRIANGLES, attributeMask, material);

	    // w is half the x gap between the first two points and h half the z gap between the first
	    // and fourth, and they set the texture range; a first edge from x 4 to x 0 gives w 2.
	    float w = (leftX - rightX) / 2;
	    float h = (gapZ - topZ) / 2;

	    part.setUVRange (w, 0, 0, h);
	    part.rect (leftX, y, topZ,
	               rightX, y, bottomZ,
	               cornerX, y, cornerZ,
	               gapX, y, gapZ,
	               0, 1, 0);

	    // Each wall normal uses the x and y of the Vector2 that Geometry.directionBetween returns
	    // for the edge's end points given with negated z, negates that y to get back to render z,
	    // and takes 0.5 as its y part. This wall lies along the edge from the third point to the
	    // fourth.
	    Vector2 normal = Geometry.directionBetween (cornerX, -cornerZ, gapX, -gapZ);

	    part.rect (gapX, y, gapZ,
	               cornerX, y, cornerZ,
	               cornerX, 0, cornerZ,
	               gapX, 0.0f, gapZ,
	               normal.x, 0.5f, -normal.y);

	    // Wall along the edge from the first point to the second.
	    normal = Geometry.directionBetween (leftX, -topZ, rightX, -bottomZ);

	    part.rect (rightX, y, bottomZ,
	               leftX, y, topZ,
	               leftX, 0, topZ,
	               rightX, 0, bottomZ,
	               normal.x, 0.5f, -normal.y);

	    // The last two walls swap the range so u follows h and v follows w; this one lies along
	    // the edge from the second point to the third.
	    part.setUVRange (h, 0, 0, w);
	    normal = Geometry.directionBetween (rightX, -bottomZ, cornerX, -cornerZ);

	    part.rect (cornerX, y, cornerZ,
	               rightX, y, bottomZ,
	               rightX, 0, bottomZ,
	               cornerX, 0, cornerZ,
	               normal.x, 0.5f, -normal.y);

	    // Wall along the edge from the fourth point back to the first, so each of the four edges
	    // gets exactly one wall.
	    normal = Geometry.directionBetween (gapX, -gapZ, leftX, -topZ);

	    part.rect (leftX, y, topZ,
	               gapX, y, gapZ,
	               gapX, 0, gapZ,
	               leftX, 0, topZ,
	               normal.x, 0.5f, -normal.y);
	    }

    /**
     * Adds one upward-facing quad at height y, baked at its world center, to the open builder.
     * Texture coordinates run between 0 and uCorner across and between 0 and vCorner along, so
     * passing the half sizes as addBeveledBox does gives u from 0 to 3 over a width of 6 when
     * halfWidth is 3.
     */
    private void addPlaneModel (float centerX,
                                float centerZ,
                                float halfWidth,
                                float halfHeight,
                                float y,
                                float uCorner,
                                float vCorner,
                                Material material)
	    {
	    MeshPartBuilder part = modelBuilder.part ("plane", GL20.GL_TRIANGLES, attributeMask, material);

	    part.setUVRange (uCorner, 0, 0, vCorner);
	    part.rect (centerX + halfWidth, y, centerZ - halfHeight, // right, far
	               centerX - halfWidth, y, centerZ - halfHeight, // left, far
	               centerX - halfWidth, y, centerZ + halfHeight, // left, near
	               centerX + halfWidth, y, centerZ + halfHeight,// right, near
	               0, 1, 0);// normal
	    }

    /**
     * Builds one plane model and picks the body by createType: 1 makes a default object, 4 a bad
     * area with the given half sizes at (centerX, 0, -centerZ). Any other value only draws it and
     * leaves currentNode pointing at the previous node.
     */
    private void addPlaneNode (float centerX,
                               float centerZ,
                               float halfWidth,
                               float halfHeight,
                               float y,
                               float uCorner,
                               float vCorner,
                               Material material,
                               int createType)
	    {
	    modelBuilder.begin ();

	    addPlaneModel (centerX,
	                   centerZ,
	                   halfWidth,
	                   halfHeight,
	                   y,
	                   uCorner,
	                   vCorner,
	                   material);

	    Model model = modelBuilder.end ();

	    models.add (model);

	    ModelInstance instance = new ModelInstance (model);

	    instances.add (instance);

	    if (createType == 1)
	        {
		    currentNode = nodeFactory.addDefaultObject (instance);
		    instance.userData = currentNode;
	        }
	    else if (createType == 4)
	        {
		    currentNode = nodeFactory.addBadArea (instance,
		                                           halfWidth,
		                                           halfHeight,
		                                           centerX,
		                                           0,
		                                           -centerZ);
		    instance.userData = currentNode;
	        }
	    }

    /**
     * Adds to the open builder an axis-aligned box whose top is at y and whose four walls drop to
     * y 0, with no bottom face. leftX is the larger x and topZ the larger z, so center (10, 5)
     * with half sizes 2 and 3 spans x 8 to 12 and z 2 to 8.
     */
    private void addBoxPart (float centerX, float centerZ, float halfWidth, float halfHeight, float y, Material material)
	    {
	    float leftX = centerX + halfWidth;
	    float bottomZ = centerZ - halfHeight;
	    float rightX = centerX - halfWidth;
	    float topZ = centerZ + halfHeight;

	    MeshPartBuilder part = modelBuilder.part ("box", GL20.GL_TRIANGLES, attributeMask, material);

	    // The top and the two z-facing walls map u over halfWidth and v over halfHeight; the
	    // second setUVRange swaps them for the x-facing walls.
	    part.setUVRange (halfWidth, 0, 0, halfHeight);
	    part.rect (leftX, y, bottomZ,
	               rightX, y, bottomZ,
	               rightX, y, topZ,
	               leftX, y, topZ, 0, 1, 0);
	    // Wall facing +z; like the other walls its normal carries a y part of 0.5.
	    part.rect (leftX, y, topZ,
	               rightX, y, topZ,
	               rightX, 0, topZ,
	               leftX, 0, topZ, 0, 0.5f, 1);
	    part.rect (rightX, y, bottomZ,
	               leftX, y, bottomZ,
	               leftX, 0, bottomZ,
	               rightX, 0, bottomZ, 0, 0.5f, -1);

	    part.setUVRange (halfHeight, 0, 0, halfWidth);
	    part.rect (rightX, y, topZ,
	               rightX, y, bottomZ,
	               rightX, 0, bottomZ,
	               rightX, 0, topZ, -1, 0.5f, 0);
	    part.rect (leftX, y, bottomZ,
	               leftX, y, topZ,
	               leftX, 0, topZ,
	               leftX, 0, bottomZ, 1, 0.5f, 0);
	    }

    /**
     * Builds one box model; createType 4 makes a bad area and 6 an obstacle, both with the given
     * half sizes at (centerX, 0, -centerZ). Other values draw only and leave currentNode
     * unchanged.
     */
    private void addBoxNode(float centerX,
                            float centerZ,
                            float halfWidth,
                            float halfHeight,
                            float y,
                            Material material,
                            int createType)
	    {
	    modelBuilder.begin ();
	    addBoxPart (centerX,
	                centerZ,
	                halfWidth,
	                halfHeight,
	                y,
	                material);

	    Model model = modelBuilder.end ();

	    models.add (model);

	    ModelInstance instance = new ModelInstance (model);

	    instances.add (instance);

	    if (createType == 4)
	        {
		    currentNode = nodeFactory.addBadArea (instance,
		                                           halfWidth,
		                                           halfHeight,
		                                           centerX,
		                                           0,
		                                           -centerZ);
		    instance.userData = currentNode;
	        }
	    else if (createType == 6)
	        {
		    currentNode = nodeFactory.addObstacle (instance,
		                                             halfWidth,
		                                             halfHeight,
		                                             centerX,
		                                             0,
		                                             -centerZ);
		    instance.userData = currentNode;
	        }
	    }

    /**
     * Adds a flat grid at y 0 over the rectangle to the open builder, split into cells close to
     * 2.4 units a side, with (sizeX + 1) by (sizeY + 1) vertices and two triangles per cell.
     */
    private void addGridPart (float centerX, float centerZ, float halfWidth, float halfHeight, Material material)
	    {
	    float leftX = centerX + halfWidth;
	    float bottomZ = centerZ - halfHeight;
	    float rightX = centerX - halfWidth;
	    float topZ = centerZ + halfHeight;

	    MeshPartBuilder part = modelBuilder.part ("plane", GL20.GL_TRIANGLES, attributeMask, material);

	    Vector3 position = new Vector3 ();
	    Vector3 normal = new Vector3 (0, 1, 0);
	    Vector2 corner = new Vector2 ();

	    // Cell counts round each side length over 2.4: a width of 12 gives 5 cells of 2.4, a width
	    // of 6 gives round(2.5) = 3 cells of 2. Each side must be at least 1.2 long so the count
	    // is at least 1 for the divisions below.
	    int sizeX = Math.round ((leftX - rightX) / 2.4f);
	    int sizeY = Math.round ((topZ - bottomZ) / 2.4f);

	    float stepX = (leftX - rightX) / sizeX;
	    float stepY = (topZ - bottomZ) / sizeY;

	    ((MeshBuilder) part).ensureCapacity ((sizeY + 1) * (sizeX + 1), sizeX * sizeY * 6);

	    float startCorner;

	    // u runs from halfWidth down to 0 across a row and v from 0 up to halfHeight over the
	    // rows, the same texture scale addBoxPart uses.
	    float textStepX = halfWidth / sizeX;
	    float textStepY = halfHeight / sizeY;
	    float textToVert;
	    float textRow = 0.0f;

	    // The outer counter x walks rows along z from bottomZ, and the inner counter y walks
	    // columns along x from leftX downward, so each row holds sizeX + 1 vertices.
	    for (int x = 0; x <= sizeY; x++)
	        {
		    startCorner = leftX;
		    textToVert = halfWidth;

		    for (int y = 0; y <= sizeX; y++)
		        {
			    position.set (startCorner, 0.0f, bottomZ);// next point
			    corner.set (textToVert, textRow);// next corner
			    // nxt is the index of the vertex just added; with rows of sizeX + 1, nxt - sizeX -
			    // 1 is the vertex one row back, nxt - sizeX - 2 the one diagonally back, and nxt -
			    // 1 the previous one in this row.
			    short nxt = part.vertex (position, normal, null, corner);

			    // A cell is closed only from its far corner, so the first row and column add
			    // vertices without triangles. In a part starting at vertex 0 with sizeX 5, row 1
			    // column 1 is vertex 7 and its cell uses 0, 1, 6 and 7.
			    if (x > 0 && y > 0)
			        {
				    // first triangle
				    part.index ((short) nxt,
				                (short) (nxt - sizeX - 2),
				                (short) (nxt - sizeX - 1));
				    // second triangle
				    part.index ((short) nxt,
				                (short) (nxt - 1),
				                (short) (nxt - sizeX - 2));
			        }

			    startCorner -= stepX;
			    textToVert -= textStepX;
		        }

		    textRow += textStepY;
		    // bottomZ is reused as the current row's z, so after the loop it no longer holds the
		    // lower edge.
		    bottomZ += stepY; // next row
	        }
	    }

    /**
     * The mesh is centered on the origin and moved by the transform. Only createType 0 makes a
     * static box, so with -1 from addFloorRect it is drawn only.
     */
    private void addRectNode (float centerX,
                              float centerZ,
                              float halfWidth,
                              float halfHeight,
                              Material material,
                              int createType)
	    {
	    modelBuilder.begin ();

	    MeshPartBuilder part = modelBuilder.part ("rect", GL20.GL_TRIANGLES, attributeMask, material);

	    part.setUVRange (halfWidth, 0, 0, halfHeight);
	    part.rect (halfWidth, 0, -halfHeight, // 0 far bottom  right
	               -halfWidth, 0, -halfHeight, // 1 far bottom  left
	               -halfWidth, 0, halfHeight, // 2 near bottom left
	               halfWidth, 0, halfHeight, // 3 near bottom right
	               0, 1, 0);

	    Model model = modelBuilder.end ();

	    models.add (model);

	    ModelInstance instance = new ModelInstance (model);
	    // The translation places the origin-centered mesh, and the static box below gets the same
	    // center with z negated.
	    instance.transform.setToTranslation (centerX, 0, centerZ);
	    instances.add (instance);

	    // Any other createType leaves currentNode unchanged.
	    if (createType == 0)
	        {
		    currentNode = nodeFactory.addStaticBox (instance,
		                                            halfWidth,
		                                            halfHeight,
		                                            centerX,
		                                            0,
		                                            -centerZ);
		    instance.userData = currentNode;
	        }
	    }

    /**
     * Builds a disc of radius halfWidth baked at (centerX, 0.01, centerZ) and picks the body by
     * createType: 4 round bad area, 6 round obstacle, 9 round split, each at (centerX, 0,
     * -centerZ). Other values draw only and leave currentNode unchanged. addRoundObstacle and
     * addRoundSplit pass center 0, 0 and move the node afterwards.
     */
    private void addDiscNode (float centerX, float centerZ, float halfWidth, Material material, int createType)
	    {
	    // 0.01 lifts the disc just above the y 0 plane that the floor grids and rect nodes lie on.
	    final float Y = 0.01f;

	    Model model = circleModelAt (centerX, Y, centerZ, halfWidth, material);

	    models.add (model);

	    ModelInstance instance = new ModelInstance (model);

	    instances.add (instance);

	    float radius = halfWidth;

	    if (createType == 4)
	        {
		    currentNode = nodeFactory.addRoundBadArea (instance,
		                                                radius,
		                                                centerX,
		                                                0,
		                                                -centerZ);
		    instance.userData = currentNode;
	        }
	    else if (createType == 6)
	        {
		    currentNode = nodeFactory.addRoundObstacle (instance,
		                                                radius,
		                                                centerX,
		                                                0,
		                                                -centerZ);
		    instance.userData = currentNode;
	        }
	    else if (createType == 9)
	        {
		    currentNode = nodeFactory.addRoundSplit (instance,
		                                              radius,
		                                              centerX,
		                                              0,
		                                              -centerZ);
		    instance.userData = currentNode;
	        }
	    }

    /**
     * Merges every rectangle of the list into one model, so the whole list becomes a single
     * instance with one part per rectangle.
     */
    private void addRectList (ArrayList list, Material material, int createType)
	    {
	    int rectNum = list.size ();

	    // An empty list returns before begin, so no empty model or instance is added.
	    if (rectNum == 0)
	        {
		    return;
	        }

	    modelBuilder.begin ();

	    Iterator iterator = list.iterator ();

	    float centerX, centerZ;
	    float halfSizeX, halfSizeZ;

	    Rectangle rect;

	    while (iterator.hasNext ())
	        {
		    rect = (Rectangle) iterator.next ();

		    centerX = rect.x;
		    centerZ = rect.y;
		    halfSizeX = rect.width;
		    halfSizeZ = rect.height;

		    // Type 0 adds a 2.4-high box plus a static body with a null instance, so these bodies
		    // get no userData and currentNode is not touched; any other type adds a floor grid
		    // with no body.
		    if (createType == 0)
		        {
			    addBoxPart (centerX, centerZ, halfSizeX, halfSizeZ, 2.4f, material);

			    nodeFactory.addStaticBox (null, halfSizeX, halfSizeZ, centerX, 0, -centerZ);
		        }
		    else
		        {
			    addGridPart (centerX, centerZ, halfSizeX, halfSizeZ, material);
		        }
	        }

	    Model model = modelBuilder.end ();

	    // Inserting at index 0 puts this model and instance ahead of everything already in the
	    // lists, where the other builders append at the end.
	    models.add (0, model);

	    ModelInstance instance = new ModelInstance (model);
	    instances.add (0, instance);
	    }

    /**
     * Reads verts as four (x, z) corners in order and builds an addBoxModel prism of the given
     * height, so it needs at least 8 floats. createType 6 registers a polygon obstacle; other
     * values draw only and leave currentNode unchanged.
     */
    private void addOutlineNode(float[] verts, float height, Material material, int createType)
	    {
		float[] v = verts;

		// The locals carry the addBoxModel parameter each value feeds: the pairs (v[0], v[1])
		// through (v[6], v[7]) are the first through fourth corners.
		float leftFarCorner = v[0];
		float leftNearCorner = v[1];
		float rightFarCorner = v[2];
		float rightNearCorner = v[3];
		float rightCornerLeft = v[4];
		float rightCornerRight = v[5];
		float leftCornerRight = v[6];
		float leftCornerLeft = v[7];

	    modelBuilder.begin ();

	    addBoxModel (leftFarCorner,
	                 leftNearCorner,
	                 rightFarCorner,
	                 rightNearCorner,
	                 rightCornerLeft,
	                 rightCornerRight,
	                 leftCornerRight,
	                 leftCornerLeft,
	                 height,
	                 material);

	    Model model = modelBuilder.end ();

	    models.add (model);

	    ModelInstance instance = new ModelInstance (model);

	    instances.add (instance);

	    // Same in-place flip as in addPolyInstance, after the mesh is built. addPolygonObstacle and
	    // the caller both see the negated z values.
	    int vLen = verts.length;

	    // flip the z values for the physics world
	    for (int v2 = 1; v2 < vLen; v2 += 2)
	        {
		    verts[v2] = -verts[v2];
	        }

	    if (createType == 6)
	        {
		    currentNode = nodeFactory.addPolygonObstacle (instance, verts);
		    instance.userData = currentNode;
	        }
	    }

    /**
     * Dark counterpart of pickColor for groups 1 to 4; other groups get the same white as
     * pickColor, so updateNodeColor gives them white either way.
     */
    private Color pickDarkColor (int group)
	    {
	    Color color;

	    switch (group)
	        {
            case 1:
                color = yellowDarkColor;
                break;

            case 2:
                color = redDarkColor;
                break;

            case 3:
                color = blueDarkColor;
                break;

            case 4:
                color = greenDarkColor;
                break;

            default:
                color = whiteColor;
	        }
	    return color;
	    }

    /**
     * Builds its own model, so no builder session may be open; the center is baked into the
     * vertices and the instance transform stays identity.
     */
    private Model circleModelAt (float centerX,
                                 float centerY,
                                 float centerZ,
                                 float radius,
                                 Material material)
	    {
	    modelBuilder.begin ();

	    modelBuilder.part ("circle", GL20.GL_TRIANGLES, attributeMask, material)
	            .circle (radius, 24, centerX, centerY, centerZ, 0, 1, 0);

	    Model model = modelBuilder.end ();

	    return model;
	    }

    /**
     * Takes three (x, z) points from verts[0] to verts[5] and lays the triangle at y 0 with upward
     * normals.
     */
    private Model triangleModel (float[] verts, Material material)
	    {
	    Vector3 a = new Vector3 (verts[0], 0f, verts[1]),
    		    b = new Vector3 (verts[2], 0f, verts[3]),
    		    c = new Vector3 (verts[4], 0f, verts[5]);

	    modelBuilder.begin ();

	    modelBuilder.part ("triangle",
	                       GL20.GL_TRIANGLES,
	                       attributeMask,
	                       material)
	            .triangle (vertexAt (a), vertexAt (b), vertexAt (c));

	    Model model = modelBuilder.end ();
	    return model;
	    }

    /**
     * Unlike addSphereNode, the disc mesh is built around the origin at height centerY and then
     * placed by the transform. The translation adds centerY again, so the 0.04 passed by addCircle
     * puts the disc at y 0.08.
     */
    private Ball addSphereNodeAt (float centerX, float centerY, float centerZ, float radius, boolean withBody)
	    {
	    Model model = circleModel (radius, centerY, bodyMaterial);

	    models.add (model);

	    ModelInstance instance = new ModelInstance (model);

	    instance.transform.setToTranslation (centerX, centerY, centerZ);

	    instances.add (instance);

	    // As in addSphereNode, the body radius is 0.2 less than the drawn one.
	    radius = radius - 0.2f;

	    Ball node = nodeFactory.addCircle (instance,
	                                               radius,
	                                               centerX,
	                                               centerY,
	                                               -centerZ,
	                                               withBody);

	    currentNode = node;
	    instance.userData = node;
	    return node;
	    }

    /**
     * Builds a flat grid; createType 8 registers it as a sensor box.
     */
    private void addDiscPart (float centerX,
                              float centerZ,
                              float halfWidth,
                              float halfHeight,
                              Material material, int createType)
	    {
	    modelBuilder.begin ();

	    addGridPart (centerX, centerZ, halfWidth, halfHeight, material);

	    Model model = modelBuilder.end ();

	    models.add (model);

	    ModelInstance instance = new ModelInstance (model);

	    instances.add (instance);

	    // Any other createType draws the grid only and leaves currentNode unchanged.
	    if (createType == 8)
	        {
		    currentNode = nodeFactory.addSensor (instance,
		                                          halfWidth,
		                                          halfHeight,
		                                          centerX,
		                                          0,
		                                          -centerZ);
		    instance.userData = currentNode;
	        }
	    }

    /**
     * plainMaterial is built in every case; the other three need skipLoad false. Each of them gets
     * opacity 0.9 through a BlendingAttribute, which setOpacity and getOpacity look up, and a gray
     * diffuse ColorAttribute, which the setNodeColor methods change.
     */
    private void initMaterials(boolean skipLoad)
	    {
        plainMaterial = new Material(TextureAttribute.createDiffuse(Assets.textures[2]));

	    if (!skipLoad)
	        {
		    sideMaterial =  new Material(TextureAttribute.createDiffuse(Assets.textures[3]));

		    bodyMaterial =  new Material(TextureAttribute.createDiffuse(Assets.textures[4]));

		    bodyMaterial.set(ColorAttribute.createSpecular(0.1f, 0.1f, 0.1f, 1f));

		    bodyMaterial.set(new BlendingAttribute(0.9f));

		    bodyMaterial.set(ColorAttribute.createDiffuse(grayColor));

		    ringMaterial =  new Material(TextureAttribute.createDiffuse(Assets.textures[5]));

		    ringMaterial.set(ColorAttribute.createSpecular(0.1f, 0.1f, 0.1f, 1f));

		    ringMaterial.set(new BlendingAttribute(0.9f));

		    ringMaterial.set(ColorAttribute.createDiffuse(grayColor));

		    shadowMaterial =  new Material(TextureAttribute.createDiffuse(Assets.textures[6]));

		    shadowMaterial.set(ColorAttribute.createSpecular(0.1f, 0.1f, 0.1f, 1f));

		    shadowMaterial.set(new BlendingAttribute(0.9f));

		    shadowMaterial.set(ColorAttribute.createDiffuse(grayColor));
	        }
	    }

    /**
     * Reads four (x, z) corners from vectors[0] to vectors[7] and passes them to rect in that
     * order, all at y 0.
     */
    private Model quadModel (float[] vectors, Material material)
	    {
	    Vector3 a = new Vector3 (vectors[0], 0f, vectors[1]),
    		    b = new Vector3 (vectors[2], 0f, vectors[3]),
    		    c = new Vector3 (vectors[4], 0f, vectors[5]), d = new Vector3 (vectors[6], 0f, vectors[7]);

	    modelBuilder.begin ();

	    modelBuilder.part ("rect",
	                       GL20.GL_TRIANGLES,
	                       attributeMask,
	                       material)
	            .rect (vertexAt (a), vertexAt (b), vertexAt (c), vertexAt (d));

	    Model model = modelBuilder.end ();
	    return model;
	    }

    /**
     * Besides the colors this creates tempMatrix and vertexBuffer, so both exist only when the
     * constructor ran it. The light colors serve pickColor and the dark ones pickDarkColor.
     */
    private void initColors ()
	    {
	    grayColor = new Color (0.5f, 0.5f, 0.5f, 1.0f);
	    tempMatrix = new Matrix4 ();
	    // 32 floats are the four vertices of the trail quad at 8 floats each.
	    vertexBuffer = new float[32];
	    //➢ White
	    whiteColor = new Color (1.0f, 1.0f, 1.0f, 1.0f);
	    //➢ Yellow (LightYellow)
	    //Html code: #FFFF80 / R,G,B: (255, 255, 128)
	    yellowColor = new Color (1.0f, 1.0f, 0.5f, 1.0f);
	    //➢ Red (LightRed)
	    redColor = new Color (1.0f, 0.5f, 0.5f, 1.0f);
	    //➢ Blue (LightBlue)
	    //Html code:    #8080FF / R,G,B: (128, 128, 255)
	    blueColor = new Color (0.5f, 0.5f, 1.0f, 1.0f);
	    //➢     Green (LightGreen)
	    //Html code:    #80FF80 / R,G,B: (128, 255, 128)
	    greenColor = new Color (0.5f, 1.0f, 0.5f, 1.0f);

	    //➢ Yellow (Yellow)
	    //Html code:    #BFBF33 / R,G,B: (191, 191, 51)
	    yellowDarkColor = new Color (0.75f, 0.75f, 0.2f, 1.0f);
	    //➢ Red (DarkRed)
	    //Html code:    #BF3333 / R,G,B: (191, 51, 51)
	    redDarkColor = new Color (0.75f, 0.2f, 0.2f, 1.0f);
	    //➢ Blue (DarkBlue)
	    //Html code:    #3333BF / R,G,B: (51, 51, 191)
	    blueDarkColor = new Color (0.2f, 0.2f, 0.75f, 1.0f);
	    //➢ Green (DarkGreen)
	    //     Html code:    #33BF33 / R,G,B: (51, 191, 51)
	    greenDarkColor = new Color (0.2f, 0.75f, 0.2f, 1.0f);
	    }

    /**
     * Built on first use, then shared by both sphere models and every sensor grid; its white
     * diffuse ColorAttribute is the one addBall and setNodeColorRgba change through each
     * instance's first material.
     */
    private Material getGroundMaterial ()
	    {
	    if (groundMaterial == null)
	        {
		    groundMaterial = new Material (TextureAttribute.createDiffuse(Assets.textures[1]));

		    groundMaterial.set (ColorAttribute.createSpecular (0.1f, 0.1f, 0.1f, 1));

		    groundMaterial.set (ColorAttribute.createDiffuse (1, 1, 1, 1));
	        }

	    return groundMaterial;
	    }

    /**
     * Built once and shared by every small dot; it is added to models only when created. 2.4 is
     * the diameter, so the radius is 1.2. The ground material carries the diffuse ColorAttribute
     * that addBall looks up.
     */
    private Model getSmallSphere ()
	    {
	    if (sphereSmall == null)
	        {
		    sphereSmall = modelBuilder.createSphere (2.4f,
		                                             2.4f,
		                                             2.4f,
		                                             24,
		                                             24,
		                                             GL20.GL_TRIANGLES,
		                                             getGroundMaterial(),
		                                             attributeMask,
		                                             0,
		                                             360,
		                                             0,
		                                             360);

		    models.add (sphereSmall);
	        }

	    return sphereSmall;
	    }

    /**
     * Diameter 3.6 gives radius 1.8, the size addBall hands the BodyManager for large balls. It is
     * built once and added to models only on that first call.
     */
    private Model getLargeSphere ()
	    {
	    if (sphereLarge == null)
	        {
		    sphereLarge = modelBuilder.createSphere (3.6f,
		                                             3.6f,
		                                             3.6f,
		                                             24,
		                                             24,
		                                             GL20.GL_TRIANGLES,
		                                             getGroundMaterial (),
		                                             attributeMask,
		                                             0,
		                                             360,
		                                             0,
		                                             360);

		    models.add (sphereLarge);
	        }

	    return sphereLarge;
	    }

    /**
     * Built once with its own material at opacity 0.7 and light gray diffuse: a disc of radius
     * 3.6000001 baked at y 0.01, instanced by both addSpot and addShadow.
     */
    private Model getShadowModel ()
	    {
	    if (shadowModel == null)
	        {
	        Material material;

		    material = new Material (TextureAttribute.createDiffuse(Assets.textures[4]));

		    material.set (ColorAttribute.createSpecular (0.1f, 0.1f, 0.1f, 1));

		    material.set (new BlendingAttribute (0.7f)); // Transparent

		    material.set (ColorAttribute.createDiffuse (0.8f, 0.8f, 0.8f, 1));

		    float spot = 3.6000001f;
		    float centerX = 0f;
		    float centerY = 0.01f;
		    float centerZ = 0f;

		    Model model = circleModelAt (centerX,
		                                 centerY,
		                                 centerZ,
		                                 spot,
		                                 material);

		    shadowModel = model;

		    models.add (model);
	        }
	    return shadowModel;
	    }

    /**
     * Built once and shared by both flat models; it has a BlendingAttribute at opacity 0.9 but no
     * diffuse ColorAttribute, so getNodeColor and the setNodeColor methods need a material other
     * than this one.
     */
    private Material getGlassMaterial ()
	    {
	    if (glassMaterial == null)
	        {
		    glassMaterial = new Material (TextureAttribute.createDiffuse(Assets.textures[7]));

		    glassMaterial.set (new BlendingAttribute (0.9f)); // Transparent
	        }

	    return glassMaterial;
	    }

    /**
     * Draws a bad area as two planes in one model: a full-size dark base at y 0.01 and, at y 2.4,
     * a top whose half width is 0.75 less with the same depth. boxY is the render z. halfWidth 3
     * gives a base 6 wide, a top 4.5 wide and a body 5.6 wide.
     */
    private void addBeveledBox (float boxX, float boxY, float halfWidth, float halfHeight)
	    {
	    // prepare materials
	    if (edgeMaterial == null)
	        {
		    edgeMaterial = new Material (TextureAttribute.createDiffuse(Assets.textures[1]));

		    edgeMaterial.set (ColorAttribute.createSpecular (0.1f, 0.1f, 0.1f, 1));

		    edgeMaterial.set (new BlendingAttribute (0.9f));

		    edgeMaterial.set (ColorAttribute.createDiffuse (0.2f, 0.2f, 0.2f, 1));
	        }

	    if (accentMaterial == null)
	        {
		    accentMaterial = new Material (TextureAttribute.createDiffuse(Assets.textures[1]));

		    accentMaterial.set (ColorAttribute.createSpecular (0.1f, 0.1f, 0.1f, 1));

		    accentMaterial.set (new BlendingAttribute (0.7f));

		    accentMaterial.set (ColorAttribute.createDiffuse (0.3f, 0.3f, 0.3f, 1));
	        }
	    // build model
	    modelBuilder.begin ();
	    // plane corner
	    addPlaneModel (boxX,
	                   boxY,
	                   halfWidth,
	                   halfHeight,
	                   0.01f,
	                   halfWidth,
	                   halfHeight,
	                   edgeMaterial);
	    // plane center
	    addPlaneModel (boxX,
	                   boxY,
	                   halfWidth - 0.75f,
	                   halfHeight,
	                   2.4f,
	                   halfWidth - 0.75f,
	                   halfHeight,
	                   accentMaterial);
	    // finish
	    Model model = modelBuilder.end ();
	    models.add (model);
	    ModelInstance instance = new ModelInstance (model);
	    instances.add (instance);

	    // The body's half width is 0.2 less than the drawn base, and boxY is negated for physics.
	    currentNode = nodeFactory.addBadArea (instance,
	                                           halfWidth - 0.2f,
	                                           halfHeight,
	                                           boxX,
	                                           0,
	                                           -boxY);
	    instance.userData = currentNode;
	    }

    /**
     * Built once: an 8 by 4 quad in the x/y plane centered at the origin, facing +z, with the
     * glass material. Its v range covers 0 to 0.5 of the texture, while getFlatModelAlt covers 0.5
     * to 1, so the two show different halves of one texture.
     */
    private Model getFlatModel ()
	    {
	    if (flatModel == null)
	        {
		    modelBuilder.begin ();

		    MeshPartBuilder part = modelBuilder.part ("rect", GL20.GL_TRIANGLES, attributeMask, getGlassMaterial ());

		    part.setUVRange (1, 0.5f, 0, 0);

		    part.rect (4f, 2f, 0,
		               -4f, 2f, 0,
		               -4f, -2f, 0,
		               4f, -2f, 0,
		               0, 0, 1); // normal
		    flatModel = modelBuilder.end ();
		    models.add (flatModel);
	        }
	    return flatModel;
	    }

    private Model getFlatModelAlt ()
	    {
	    if (flatModelAlt == null)
	        {
		    modelBuilder.begin ();

		    MeshPartBuilder part = modelBuilder.part ("rect", GL20.GL_TRIANGLES, attributeMask, getGlassMaterial ());

		    part.setUVRange (1, 1, 0, 0.5f);

		    part.rect (4f, 2f, 0,
		               -4f, 2f, 0,
		               -4f, -2f, 0,
		               4f, -2f, 0,
		               0, 0, 1); // normal
		    flatModelAlt = modelBuilder.end ();
		    models.add (flatModelAlt);
	        }
	    return flatModelAlt;
	    }

    /**
     * Reads the opacity of the first material's BlendingAttribute; the instance must have one, as
     * the body, ring, shadow and glass materials do.
     */
    public float getOpacity (ModelInstance instance)
	    {
        return ((BlendingAttribute) (instance.materials.get(0).get(BlendingAttribute.Type))).opacity;
	    }

    /**
     * Returns the live Color of the diffuse attribute, so changing it recolors the node at once.
     */
    public Color getNodeColor (Ball node)
	    {
        return ((ColorAttribute) (node.model.materials.get(0).get(ColorAttribute.Diffuse))).color;
	    }

    /**
     * Makes a new material per call with the given texture, bright specular and opacity 0.15, and
     * an upright quad 2 halfWidth by 2 halfSizeZ in the x/y plane facing +z. The mesh is
     * origin-centered and placed by the transform. No body is made and currentNode is left as it
     * was.
     */
    public ModelInstance addTexturedRect (float centerX, float centerY, float centerZ, float halfWidth, float halfSizeZ, Texture texture)
	    {
	    Material material;

	    material = new Material (TextureAttribute.createDiffuse (texture));

	    material.set (ColorAttribute.createSpecular (0.9f, 0.9f, 0.9f, 1));

	    material.set (new BlendingAttribute (0.15f));

	    modelBuilder.begin ();

	    MeshPartBuilder part = modelBuilder.part ("rect", GL20.GL_TRIANGLES, attributeMask, material);

	    part.setUVRange (1, 1, 0, 0);

	    part.rect (halfWidth, halfSizeZ, 0,
	               -halfWidth, halfSizeZ, 0,
	               -halfWidth, -halfSizeZ, 0,
	               halfWidth, -halfSizeZ, 0,
	               0, 0, 1); // normal

	    Model model = modelBuilder.end ();

	    models.add (model);

	    ModelInstance instance = new ModelInstance (model);

	    instance.transform.setToTranslation (centerX, centerY, centerZ);

        instances.add (instance);

	    return instance;
	    }

    /**
     * Builds a single disc when single is true; otherwise three stacked discs of radius 3r, 2r and
     * r around one center, plus a body-less top disc that a SlideEffect pairs with the center. r
     * is the larger half size.
     */
    public Ball addCircle (float centerX, float centerY, float halfWidth, float halfHeight, boolean single, boolean withBody)
	    {
	    Ball node;

	    float radius = Math.max (halfWidth, halfHeight);

        if (single)
            {
            // centerY is passed as the render z and 0.01 as the height. Setting node.radius
            // afterwards stores the drawn radius, since addSphereNode hands the body 0.2 less.
            node = addSphereNode (centerX, 0.01f, centerY, radius, withBody);

            node.radius = radius;

            nodes.add (node);
            }
        else
            {
            Ball node1, node2;

            float bubbleX, bubbleY;

            float m;

            m = 3;
            bubbleX = centerX;
            bubbleY = centerY;

            // Each disc sits 0.01 above the larger one under it: 0.01, 0.02, 0.03. With r = 1 the
            // drawn radii are 3, 2 and 1 and the bodies get 2.8, 1.8 and 0.8; withBody goes to all
            // three.
            node2 = addSphereNode (bubbleX, 0.01f, bubbleY,
                                   radius * m, withBody);

	        node2.radius = radius * m;

	        setOpacity (node2.model, 0.7f);

            m = 2;
            bubbleX = centerX;
            bubbleY = centerY;

            node1 = addSphereNode (bubbleX, 0.02f, bubbleY,
                                   radius * m, withBody);

	        node1.radius = radius * m;

	        setOpacity (node1.model, 0.7f);

            m = 1;
            bubbleX = centerX;
            bubbleY = centerY;

            node = addSphereNode (bubbleX, 0.03f, bubbleY,
                                   radius * m, withBody);

	        node.radius = radius * m;

	        // The center lists the 2r ring first and the 3r ring second, and both rings point back
	        // to it; only the center goes into nodes.
	        node.linked = new ArrayList ();
	        node.linked.add (node1);
	        node.linked.add (node2);

	        nodes.add (node);

	        node1.linkedBall = node;
	        node2.linkedBall = node;

            m = 1;
            bubbleX = centerX;
            bubbleY = centerY;

            // This disc has withBody false and opacity 0.5. addSphereNodeAt sets currentNode to
            // it, so after this branch currentNode is this top disc while the method returns the
            // center.
            node1 = addSphereNodeAt (bubbleX, 0.04f, bubbleY,
                                   radius * m, false);

	        node1.radius = radius * m;
	        setOpacity (node1.model, 0.5f);

	        SlideEffect slideState = new SlideEffect (this, node, node1);
	        actionQueue.addState (slideState);
            }

	    return node;
	    }

    /**
     * Instances a shared sphere, recolors its diffuse from the group and registers a ball; the
     * sphere model is added to models only when first built, never per ball.
     */
    public Ball addBall (float centerX, float centerY, int group, boolean large)
	    {
	    float halfWidth = 1.8f;
	    float halfHeight = 1.2f;

	    ModelInstance instance;

	    if (large)
	    	 {
	    	 instance = new ModelInstance (getLargeSphere ());
	    	 }
	     else
	    	 {
	    	 instance = new ModelInstance (getSmallSphere ());
	    	 }

	    Material material = instance.materials.get(0);

	    ColorAttribute attribute = (ColorAttribute)material.get(ColorAttribute.Diffuse);

        attribute.color.set(pickColor(group));

        instances.add (instance);

	  	 // Both half sizes become the sphere radius, 1.8 for large and 1.2 for small, replacing
	  	 // the starting values.
	  	 halfWidth = large? 1.8f: 1.2f;
	  	 halfHeight = large? 1.8f: 1.2f;

	  	 // The BodyManager receives centerY negated.
	  	 Ball node = nodeFactory.addBall (instance, halfWidth, centerX, halfHeight, -centerY, group);
	  	 currentNode = node;

	  	 instance.userData = node;

        return node;
	    }

    /**
     * Instances one of the two shared flat models, registers it as a goal with the same alt flag
     * and queues a TiltEffect on it.
     */
    public Ball addFlat (boolean alt)
	    {
	    ModelInstance instance;

	    if (alt)
	        {
		    instance = new ModelInstance (getFlatModelAlt ());
	        }
	    else
	        {
		    instance = new ModelInstance (getFlatModel ());
	        }

        instances.add (instance);

        currentNode = nodeFactory.addGoal (instance, alt);
        instance.userData = currentNode;

        TiltEffect tiltState = new TiltEffect (this, currentNode, currentNode);
	    actionQueue.addState (tiltState);

	    return currentNode;
	    }

    /**
     * borderRects is flushed first, so the floor model, inserted at index 0 afterwards, ends up
     * ahead of it. Clearing after each flush keeps a second call from rebuilding the same
     * rectangles.
     */
    public void flushRects ()
	    {
	    addRectList (borderRects, sideMaterial, 0);
	    borderRects.clear ();

	    // Floor rectangles get grids and no bodies, since -1 is not the box case in addRectList.
	    addRectList (floorRects, plainMaterial, -1);
	    floorRects.clear ();
	    }

    public void addSpawnPoint(float x, float y)
	    {
	    Vector2 point = new Vector2 (x, y);

	    points.add (point);
	    }

    /**
     * Nothing is drawn until flushRects; the Rectangle carries the center in x and y and the half
     * sizes in width and height.
     */
    public void queueFloor (float x, float y, float halfWidth, float halfHeight)
	    {
	    Rectangle rect = new Rectangle (x, y, halfWidth, halfHeight);

	    floorRects.add (rect);

	    currentNode = null;
	    }

    /**
     * Changes the opacity of the instance's first material in place; that material must have a
     * BlendingAttribute.
     */
    public void setOpacity (ModelInstance instance, float value)
	    {
        ((BlendingAttribute) (instance.materials.get(0).get(BlendingAttribute.Type))).opacity = value;
	    }

    /**
     * The angle is in degrees about +y and is multiplied onto the current transform, so calls add
     * up: two calls of 45 turn the model 90. The angle is also stored in node.rotationY.
     */
    public void setRotation (Ball node, float angle)
	    {
	    node.rotationY = angle;

	    tempMatrix.idt ();

	    tempMatrix.rotate (0, 1, 0, angle);

	    node.model.transform.mul (tempMatrix);
	    }

    /**
     * The node's first material must carry a diffuse ColorAttribute; the values are copied into
     * its existing Color.
     */
    public void setNodeColorRgba (Ball node, float r, float g, float b, float a)
	    {
        ((ColorAttribute) (node.model.materials.get(0).get(ColorAttribute.Diffuse))).color.set(r, g, b, a);
	    }

    public void setNodeColor (Ball node, Color color)
	    {
        ((ColorAttribute) (node.model.materials.get(0).get(ColorAttribute.Diffuse))).color.set(color);
	    }

    /**
     * Swaps between the light and dark color of the node's group; group 2 goes from (1, 0.5, 0.5)
     * to (0.75, 0.2, 0.2) when dark is true.
     */
    public void updateNodeColor (Ball node, boolean dark)
	    {
	    Material material = node.model.materials.get(0);

	    ColorAttribute attribute = (ColorAttribute) (material.get(ColorAttribute.Diffuse));

	    if (dark)
	        {
		    attribute.color.set(pickDarkColor(node.group));
	        }
	    else
	        {
		    attribute.color.set(pickColor(node.group));
	        }
	    }

    /**
     * verts must hold four (x, z) corners, and after the call the caller's array has its z values
     * negated. The obstacle is drawn 2.4 high, tinted, at opacity 0.7, and gets a FlashEffect.
     */
    public void addPolygonObstacle (float[] verts)
	    {
	    addOutlineNode (verts, 2.4f, bodyMaterial, 6);

	    setNodeColorRgba (currentNode, 0.9f, 0.8f, 0.6f, 1f);

	    setOpacity (currentNode.model, 0.7f);

	    FlashEffect flashState = new FlashEffect (this, currentNode, currentNode);

	    actionQueue.addState (flashState);
	    }

    /**
     * Like addTexturedRect but with opacity 0.05, half sizes halfWidth and halfHeight, and a
     * texture range whose v runs the other way.
     */
    public ModelInstance addGlowRect (float centerX, float centerY, float centerZ, float halfWidth, float halfHeight, Texture texture)
	    {
	    Material material;

	    material = new Material (TextureAttribute.createDiffuse (texture));

	    material.set (ColorAttribute.createSpecular (0.9f, 0.9f, 0.9f, 1));

	    material.set (new BlendingAttribute (0.05f));

	    modelBuilder.begin ();

	    MeshPartBuilder part = modelBuilder.part ("rect", GL20.GL_TRIANGLES, attributeMask, material);

		part.setUVRange(1, 0, 0, 1);

	    part.rect (halfWidth, halfHeight, 0,
			       -halfWidth, halfHeight, 0,
			       -halfWidth, -halfHeight, 0,
			       halfWidth, -halfHeight, 0,
			       0, 0, 1);// normal

	    Model model = modelBuilder.end ();

	    models.add (model);

	    ModelInstance instance = new ModelInstance (model);

	    instance.transform.setToTranslation (centerX, centerY, centerZ);

        instances.add (instance);

	    return instance;
	    }

    /**
     * Instances the shared shadow disc and registers a glider with the disc's radius 3.6000001 at
     * height 0.01; centerY is negated for physics.
     */
    public Ball addSpot (float centerX, float centerY)
	    {
	    ModelInstance instance = new ModelInstance (getShadowModel ());

        instances.add (instance);

	  	 Ball node = nodeFactory.addGlider (instance, 3.6000001f, centerX, 0.01f, -centerY);
	  	 currentNode = node;

	  	 instance.userData = node;

	  	 return node;
	    }

    /**
     * Acts only on the last node built, and only when it is not already active. Type 9 gets a
     * GrowEffect and type 4 a ScaleEffect, both locked. queueFloor and queueBorder set currentNode
     * to null, so after them nothing is queued.
     */
    public void applyAction ()
	    {
	    if (currentNode == null || currentNode.isActive ())
	        {
		    return;
	        }
	    if (currentNode.isType9 ())
	        {
		    GrowEffect action = new GrowEffect (this, currentNode, currentNode);
		    action.setLocked (true);
		    actionQueue.addState (action);
	        }
	    else if (currentNode.isType4 ())
	        {
		    ScaleEffect action = new ScaleEffect (this, currentNode, currentNode);
		    action.setLocked (true);
		    actionQueue.addState (action);
	        }
	    }

    /**
     * Draws a floor quad at once instead of queuing it like queueFloor.
     */
    public void addFloorRect (float centerX, float centerZ, float halfWidth, float halfHeight)
	    {
	    addRectNode (centerX,
	                 centerZ,
	                 halfWidth,
	                 halfHeight,
	                 plainMaterial,
	                 -1);
	    }

    /**
     * Writes the whole buffer back into the node's first mesh part. vertexBuffer holds 32 floats:
     * four vertices of 8 floats each (position 3, normal 3, texture 2, from attributeMask). So
     * indexes 23 and 31 are the last float of the third and fourth vertex. Only createTrail
     * fills the buffer, so the other 30 floats written here come from that mesh.
     */
    public void setVertexHeight (Ball node, float y)
	    {
	    // texture v of the last two vertices
	    vertexBuffer[23] = y;
	    vertexBuffer[31] = y;

		Node modelNode = node.model.nodes.get(0);

	    NodePart part = modelNode.parts.get(0);

	    // Each call replaces all 32 floats of the mesh's vertex data.
	    part.meshPart.mesh.setVertices (vertexBuffer);
	    }

    /**
     * addPolyInstance has already negated the z values when nodeFactory.addGoodArea receives verts.
     */
    public void addGoodArea (float[] verts)
	    {
	    // 6 floats make a triangle and 8 a quad; the area is then tinted light gray.
	    ModelInstance instance = addPolyInstance (verts, bodyMaterial);

	    currentNode = nodeFactory.addGoodArea (instance, verts);

	    instance.userData = currentNode;

	    setNodeColorRgba (currentNode, 0.7f, 0.7f, 0.7f, 1f);
	    }

    /**
     * Instances the shared shadow disc with no body and leaves currentNode unchanged.
     */
    public ModelInstance addShadow ()
	    {
	    ModelInstance instance = new ModelInstance (getShadowModel ());

        instances.add (instance);

        return instance;
	    }

    /**
     * Stored until flushRects, which turns each border rectangle into a 2.4-high box with a static
     * body.
     */
    public void queueBorder (float x, float y, float halfWidth, float halfHeight)
	    {
	    Rectangle rect = new Rectangle (x, y, halfWidth, halfHeight);

	    borderRects.add (rect);

	    currentNode = null;
	    }

    /**
     * Builds a 0.5 by 2 plane at the origin, 0.01 high, with its own half-transparent material,
     * registers it as a default object and copies its vertices into vertexBuffer. A new trail is
     * built per call but the buffer is shared, so setVertexHeight writes the latest trail's vertex
     * data.
     */
    public Ball createTrail ()
	    {
	    float centerX = 0;
	    float centerY = 0;
	    float planeY = 0.01f;
	    float halfWidth = 0.25f;
	    float halfHeight = 1f;

	    // prepare material
	    Material material = new Material (TextureAttribute.createDiffuse (Assets.textures[0]));

	    material.set(new BlendingAttribute (0.5f));

	    material.set (ColorAttribute.createDiffuse (0.25f, 0.25f, 0.25f, 1));

	    // createType 1 is the case in which addPlaneNode sets currentNode, which the next lines
	    // read.
	    addPlaneNode (centerX,
	                  centerY,
	                  halfWidth,
	                  halfHeight,
	                  planeY,
	                  1f,
	                  2f,
	                  material,
	                  1);

	    NodePart part = currentNode.model.nodes.get(0).parts.get(0);

	    // The quad holds 4 vertices of 8 floats, exactly the 32 the buffer has room for.
	    part.meshPart.mesh.getVertices (vertexBuffer);

	    return currentNode;
	    }

    /**
     * Builds a 2.4-high box; centerY is used as the render z.
     */
    public void addObstacle (float centerX, float centerY, float halfWidth, float halfHeight)
	    {
	    addBoxNode (centerX,
	                centerY,
	                halfWidth,
	                halfHeight,
	                2.4f,
	                bodyMaterial,
	                6);

	    // The tint, opacity 0.7 and FlashEffect match what addPolygonObstacle gives.
	    setNodeColorRgba (currentNode, 0.9f, 0.8f, 0.6f, 1f);

	    setOpacity (currentNode.model, 0.7f);

	    FlashEffect flashState = new FlashEffect (this, currentNode, currentNode);

	    actionQueue.addState (flashState);
	    }

    /**
     * The disc is built at the origin, then the body and the transform are moved to the center.
     * addRoundBadArea instead builds its mesh at its world position. The body gets -centerY because
     * physics y is the negated render z.
     */
    public void addRoundObstacle (float centerX, float centerY, float halfWidth, float halfHeight)
	    {
	    addDiscNode (0,
	                 0,
	                 Math.max (halfWidth, halfHeight),
	                 ringMaterial,
	                 6);

	    // Ring material at opacity 0.5 with the same tint as the other obstacles.
	    setNodeColorRgba (currentNode, 0.9f, 0.8f, 0.6f, 1f);

	    setOpacity (currentNode.model, 0.5f);

	    currentNode.role = 1;

	    currentNode.body.setTransform (centerX, -centerY, 0);
	    currentNode.model.transform.idt ();
	    currentNode.model.transform.translate (centerX, 0.01f, centerY);

	    FlashEffect flashState = new FlashEffect (this, currentNode, currentNode);

	    actionQueue.addState (flashState);
	    }

    public void addRoundSplit (float centerX, float centerY, float halfWidth, float halfHeight)
	    {
	    addDiscNode (0,
	                 0,
	                 Math.max (halfWidth, halfHeight),
	                 shadowMaterial,
	                 9);

	    // White at opacity 0.25 on the shadow material.
	    setNodeColorRgba (currentNode, 1, 1, 1, 1f);

	    setOpacity (currentNode.model, 0.25f);

	    // Same placement as addRoundObstacle: the mesh is at the origin, and the body and transform
	    // are moved afterwards.
	    currentNode.body.setTransform (centerX, -centerY, 0);
	    currentNode.model.transform.idt ();
	    currentNode.model.transform.translate (centerX, 0.01f, centerY);

	    HighlightEffect highlightState = new HighlightEffect (this, currentNode, currentNode);
	    actionQueue.addState (highlightState);
	    }

    /**
     * Delegates to addBeveledBox, where centerY becomes the render z and is negated for the body.
     */
    public void addBadArea (float centerX, float centerY, float halfWidth, float halfHeight)
	    {
	    addBeveledBox (centerX,
	                   centerY,
	                   halfWidth,
	                   halfHeight);
	    }

    /**
     * Unlike addRoundObstacle and addRoundSplit, the disc is baked at its world center, so no
     * transform or body move follows; it is tinted dark gray and queues no effect here.
     */
    public void addRoundBadArea (float centerX, float centerY, float halfWidth, float halfHeight)
	    {
	    addDiscNode (centerX,
	                 centerY,
	                 Math.max (halfWidth, halfHeight),
	                 bodyMaterial,
	                 4);

	    setNodeColorRgba (currentNode, 0.2f, 0.2f, 0.2f, 1f);
	    }

    /**
     * Draws a grid over the rectangle with the shared ground material and registers a sensor; each
     * side needs the grid's minimum length of 1.2.
     */
    public void addSensor (float centerX, float centerY, float halfWidth, float halfHeight)
	    {
	    addDiscPart (centerX, centerY, halfWidth, halfHeight, getGroundMaterial (), 8);

	    setNodeColorRgba (currentNode, 0.55f, 0.55f, 0.55f, 1f);
	    }

    /**
     * Every part here uses position, normal and texture coordinates, 3 + 3 + 2 = 8 floats per
     * vertex, which the vertexBuffer layout relies on.
     */
    private static final long attributeMask = VertexAttributes.Usage.Position |
                               VertexAttributes.Usage.Normal |
                               VertexAttributes.Usage.TextureCoordinates;
	}

/*
 * Renders an interactive floorplan with libGDX: the plan is painted into one 2048-pixel square
 * Pixmap, uploaded to a Texture, and drawn through an orthographic camera that the InputHandler
 * pans, zooms and taps. create parses the plan into stand and service lists, loads icons and the
 * font, paints the plan with redraw, and builds the AStar from the painted pixmap. Other callers
 * and the path thread change state mostly through flags (drawTime, mUpdateFilters, renderNow,
 * startSearchWithStand) that render reads each frame, so those repaints and uploads happen on the
 * render thread. A route is found by probing street-colored pixels beside two stands, computing a
 * node list on a worker thread, and painting it on the next frame.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Handler;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Place;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

public class FloorplanCreator implements ApplicationListener {
    /**
     * Width of the band drawPathBorder paints around every stand; getStartPoint2D grows stand
     * rects by the same amount so its probe pixels land just outside that band.
     */
    private static final int BORDER_SIZE = 3; // in pixels

    /**
     * These palette fields are static and are set by setDarkColor from each constructor.
     * STAND_PATH_BORDER is also handed to AStar in create, and getBestStartPoint compares pixels
     * against STREET_COLOR.
     */
    public static int STREET_COLOR;
    private static int STAND_PATH_BORDER;
    private static int WALL_COLOR;
    private static int STAND_LINE_COLOR;

    /**
     * Colors are RGBA8888 ints, the same format map.getPixel returns, so pixels can be compared
     * with them directly.
     */
    private final static int FAVORITE_COLOR = 0xF5B519FF;
    private final static int VISITED_COLOR  = 0x00A69CFF;
    public  final static int SERVICE_COLOR = 0x626262FF;

    private final static int SELECTED_COLOR = 0xA9CE39FF;

    /**
     * Receives stand taps from InputHandler.tap.
     */
    private FloorplanFragment.FloorplanListener mFloorplanListener;

    /**
     * Built in create from map after the first redraw; render resets it before a search selection,
     * and createPath asks it for a route.
     */
    private AStar mMyStar;

    private String mScreenName = "Map";

    /**
     * map is the CPU-side canvas that every draw method paints into; texture only changes when
     * texture.draw(map, 0, 0) uploads it. projection is a copy of the camera projection without
     * the view, used to draw labels in screen pixels.
     */
    private SpriteBatch batch;
    private OrthographicCamera camera;
    private Matrix4 projection;
    private Pixmap map;
    private Texture texture;

    /**
     * Loaded in create and again in resume; drawServiceStand picks one per service type.
     */
    private Pixmap foodIcon, unisexToiletIcon, defaultServiceIcon, femaleToiletIcon,
            maleToiletIcon, entranceIcon, exitIcon;

    private Context mContext;

    private int screenWidth;
    private int screenHeight;
    /**
     * Side length of both the map pixmap and the texture, and the range the camera position is
     * held to.
     */
    private int BUFFER_SIZE = 2048;
    /**
     * Both lists and mStandsHashMap come from ParserFloorplan in create; the hash map turns
     * database ids from favorites, visited and search results into Stand objects.
     */
    private ArrayList<Stand> mStandList = null;
    private ArrayList<Stand> mServiceList = null;

    /**
     * Static, so every instance shares the values the last constructor stored. MAX_ZOOM_IN is the
     * smaller camera.zoom value, because a smaller zoom shows less of the world.
     */
    private static float MAX_ZOOM_IN;
    private static float MIN_ZOOM_OUT;

    private boolean isMapDark;

    private BitmapFont fontFpsSmall;
    /**
     * Base font size, multiplied by the screen density when the font is generated.
     */
    private int textSize = 12; // text size
    /**
     * Reused for measuring words; after the measuring loop in drawExhibitorName it still holds the
     * last word measured.
     */
    private GlyphLayout glyphLayout;

    // path stuff
    private ProgressDialog mProgress;
    private ProgressDialog mPathProgress;
    /**
     * Written by the worker thread from createPath and read by updatePixMap on the render thread
     * once drawTime is set.
     */
    private ArrayList<Nodo> mPath = new ArrayList<>();
    private Stand mStandFrom;
    private Stand mStandTo;

    private boolean mShowVisited = true;
    private boolean mShowFavorites = true;
    /**
     * Set by the filter setters; render repaints and uploads on the next frame, then clears it.
     */
    private boolean mUpdateFilters = false;

    /**
     * Created on the thread that constructs this object; used to post toasts from the render and
     * worker threads.
     */
    private final Handler mHandler = new Handler();

    private HashMap<Long, Stand> mStandsHashMap;

    /**
     * Set to true at the end of every render call.
     */
    public static boolean doneLoading;

    /**
     * When non-null, the next render frame highlights these places instead of drawing normally,
     * then clears it.
     */
    private List<Place> startSearchWithStand = null;
    /**
     * Set by redraw so render uploads map to texture once at the end of the next frame.
     */
    private boolean renderNow;

    /**
     * Set by the path worker once mPath is ready; render then runs updatePixMap and clears it.
     */
    private boolean drawTime = false;

    /**
     * arrayZoom holds the closest zoom at index 0 and the farthest at index 1, for example {0.5f,
     * 2f}; standId lists the places to highlight on the first frame.
     */
    FloorplanCreator(Context context, List<Place> standId, float[] arrayZoom, FloorplanFragment.FloorplanListener listener) {
        mContext = context;
        mFloorplanListener = listener;
        this.startSearchWithStand = standId;
        MAX_ZOOM_IN = arrayZoom[0];
        MIN_ZOOM_OUT = arrayZoom[1];

        setDarkColor();
    }

    /**
     * Same as the other constructor but with nothing to highlight, so the first frame draws the
     * plan normally.
     */
    FloorplanCreator(Context context, float[] arrayZoom, FloorplanFragment.FloorplanListener listener) {
        mContext = context;
        mFloorplanListener = listener;
        MAX_ZOOM_IN = arrayZoom[0];
        MIN_ZOOM_OUT = arrayZoom[1];

        setDarkColor();
    }

    /**
     * Wraps a toast in a Runnable so it can be posted through mHandler rather than shown directly
     * from the render or worker thread.
     */
    private Runnable showMessage(final String message) {
        return new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * The only palette the shown code sets; isMapDark also picks the dark clear color in render.
     */
    private void setDarkColor() {
        isMapDark = true;
        STREET_COLOR = 0x404040FF;
        STAND_PATH_BORDER = 0x414141FF;
        WALL_COLOR = 0x353535FF;
        STAND_LINE_COLOR = 0x404041FF;
    }

    @Override
    public void create() {
        // Order matters here: the pixmap must be painted by redraw before AStar is built from it,
        // and the camera must exist before projection is copied from it.
        ParserFloorplan parseFloorplan = new ParserFloorplan();
        parseFloorplan.parse();

        mServiceList = parseFloorplan.mServiceList;
        mStandList =  parseFloorplan.mStandList;
        mStandsHashMap = parseFloorplan.mStandHashMap;

        // Kept for the label math in drawExhibitorName and isStandInScreen.
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();

        foodIcon = new Pixmap(Gdx.files.internal("ic_food_ldpi.png"));
        unisexToiletIcon = new Pixmap(Gdx.files.internal("ic_toilet_ldpi.png"));
        defaultServiceIcon = new Pixmap(Gdx.files.internal("ic_service_ldpi.png"));
        femaleToiletIcon = new Pixmap(Gdx.files.internal("ic_toilet_female_ldpi.png"));
        maleToiletIcon = new Pixmap(Gdx.files.internal("ic_toilet_male_ldpi.png"));
        entranceIcon = new Pixmap(Gdx.files.internal("ic_entrance.png"));
        exitIcon = new Pixmap(Gdx.files.internal("ic_exit.png"));

        batch = new SpriteBatch();

        glyphLayout = new GlyphLayout();

        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("ARIALBD.TTF"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Example: textSize 12 at density 2 gives a 24-pixel font.
        parameter.size = (int)(textSize * Gdx.graphics.getDensity()); // getDensity return the screen ratio product with the font
        fontFpsSmall = generator.generateFont(parameter);

        // The generated BitmapFont no longer needs the generator, so it is released right away.
        generator.dispose();

        // map and texture share one size, so texture.draw(map, 0, 0) replaces the whole texture.
        map = new Pixmap(BUFFER_SIZE,BUFFER_SIZE,Pixmap.Format.RGBA8888);
        texture = new Texture(BUFFER_SIZE, BUFFER_SIZE, Pixmap.Format.RGBA8888);
        texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);

        camera = new OrthographicCamera(screenWidth, screenHeight);
        // Starts fully zoomed out.
        camera.zoom = MIN_ZOOM_OUT;
        InitCameraPosition();

        redraw();

        // Uploads the first painted plan; redraw by itself only sets renderNow.
        texture.draw(map, 0, 0);

        // The copy carries no camera translation or zoom, so drawContent can place labels in
        // pixels measured from the screen center.
        projection = new Matrix4(camera.projection);

        // listening for gestures
        Gdx.input.setInputProcessor(new GestureDetector(20, 0.5f, 2, 0.15f, new InputHandler()));

        // Built last, once map holds the painted plan.
        mMyStar = new AStar(map, BUFFER_SIZE, BUFFER_SIZE, STAND_PATH_BORDER);
    }

    /**
     * With BUFFER_SIZE 2048 this puts the camera at (682, 1024), using integer division.
     */
    private void InitCameraPosition() {
        camera.position.set(BUFFER_SIZE / 3, BUFFER_SIZE / 2, 0);
    }

    @Override
    public void render() {
        // A pending search takes the whole frame: the plan is repainted with the selection and
        // uploaded, nothing is cleared or drawn to the screen, and normal drawing resumes on the
        // next frame.
        if (startSearchWithStand != null) {
            ArrayList<Stand> standsToDraw = new ArrayList<>();
            mMyStar.resetaEstrela();
            for (Place p : startSearchWithStand) {
                // Places with no matching stand id are skipped; if none match, drawSelected shows
                // the not-found message.
                Stand stand = mStandsHashMap.get(p.getId());
                if (stand != null) {
                    standsToDraw.add(stand);
                }
            }
            drawSelected(standsToDraw);
            startSearchWithStand = null;
        } else {
            // Position and zoom are clamped before camera.update so the combined matrix is built
            // from values inside their ranges.
            handleCameraPosition();
            handleCameraZoom();

            GL20 gl = Gdx.graphics.getGL20();

            // 0x8000 is the coverage buffer bit (NV extension)
            Gdx.gl.glClear((Gdx.graphics.getBufferFormat().coverageSampling?
                    0x8000:0) | GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

            gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            if (isMapDark)
                gl.glClearColor(0.25f, 0.25f, 0.25f, 1.0f); // dark
            else
                gl.glClearColor(1, 1, 1, 1); // white

            camera.update();
            batch.setProjectionMatrix(camera.combined);

            batch.begin();

            // Pending path and filter changes are painted and uploaded here, on the render thread,
            // because texture.draw uploads to OpenGL.
            if (drawTime) {
                updatePixMap();
                drawTime = false;
            }

            if (mUpdateFilters) {
                redraw();
                texture.draw(map, 0, 0);
                mUpdateFilters = false;
            }

            // The texture is drawn at the world origin through the camera matrix; switching to
            // projection afterwards makes SpriteBatch flush, so labels are drawn in screen space
            // on top.
            batch.draw(texture, 0, 0);
            batch.setProjectionMatrix(projection);

            drawContent();

            batch.end();
        }

        doneLoading = true;

        // Uploads redraws done outside this frame, such as from showPath or resume; a redraw
        // inside this frame also sets the flag, so the texture is uploaded once more.
        if (renderNow) {
            texture.draw(map, 0, 0);
            renderNow = false;
        }

        // Dismisses the loading dialog from setProgressDialog once a frame has run; the call
        // repeats every frame while mProgress stays set.
        if (mProgress != null) {
            // just to be safe
            mProgress.dismiss();
        }
    }

    /**
     * Keeps zoom within [MAX_ZOOM_IN, MIN_ZOOM_OUT]; with {0.5, 2}, a pinch to 0.3 becomes 0.5 and
     * a pinch to 3 becomes 2.
     */
    private void handleCameraZoom() {
        if (camera.zoom < MAX_ZOOM_IN) {
            camera.zoom = MAX_ZOOM_IN;
        } else if (camera.zoom > MIN_ZOOM_OUT) {
            camera.zoom = MIN_ZOOM_OUT;
        }
    }

    /**
     * Highlights each stand in SELECTED_COLOR over a freshly repainted plan, paints service icons
     * again on a selected background, and uploads the result. A null or empty list only posts the
     * not-found toast.
     */
    private void drawSelected(List<Stand> standList) {
        if (standList == null || standList.size() == 0) {
            mHandler.post(showMessage(ResourceManager.getString(R.string.floorplan_stand_not_found)));
        } else {
            // Repaints without setting renderNow, since this method uploads the texture itself.
            redrawForSelected();

            map.setColor(SELECTED_COLOR);

            for (Stand stand : standList) {
                map.fillRectangle((int) stand.rect.x, (int) stand.rect.y, (int) stand.rect.width, (int) stand.rect.height);
                if (isService(stand)) {
                    drawServiceStand(stand, SELECTED_COLOR);
                }
            }

            texture.draw(map, 0, 0);
        }
    }

    /**
     * Clamps each axis to [0, BUFFER_SIZE] on its own, unlike pan, which drops a whole move that
     * would leave the range.
     */
    private void handleCameraPosition() {
        if (camera.position.x < 0) {
            camera.position.x = 0;
        }

        if (camera.position.x > BUFFER_SIZE) {
            camera.position.x = BUFFER_SIZE;
        }

        if (camera.position.y < 0) {
            camera.position.y = 0;
        }

        if (camera.position.y > BUFFER_SIZE) {
            camera.position.y = BUFFER_SIZE;
        }
    }

    /**
     * Draws as many leading words of the exhibitor name as fit inside the stand on screen, one
     * word per line. Labels are placed in the centered screen space of projection, so they keep
     * their pixel size at any zoom.
     */
    private void drawExhibitorName(Stand stand) {
        int space = 5;

        // Pixmap rows grow downward while world y grows upward, so the row is flipped against
        // BUFFER_SIZE to get the stand's top-left corner in world space.
        Vector3 v3 = new Vector3(stand.rect.x, BUFFER_SIZE - stand.rect.y, 0);

        camera.project(v3);

        int w = screenWidth;
        int h = screenHeight;

        // camera.project gives screen pixels from the bottom-left; subtracting half the screen
        // moves the origin to the screen center to match projection.
        v3.x = v3.x - w / 2;
        v3.y = v3.y - h / 2;
        float bounds = 10;
        v3.y -= bounds;

        // Stand size in screen pixels minus margins: a 60-pixel-wide stand at zoom 0.5 spans 120
        // screen pixels, leaving 110 for text.
        float space_available_x = stand.rect.width / camera.zoom - bounds;
        float space_available_y = stand.rect.height / camera.zoom - 20;

        if (isStandInScreen(stand, v3)) {
            String[] words = stand.exhibitorName.split(" ");
            int words_size = words.length;
            int i = 0;

            float next_height = 0;

            for (i = 0; i < words_size; i++) {
                glyphLayout.setText(fontFpsSmall, words[i]);

                float word_bottom = glyphLayout.height + next_height;

                // When a word does not fit, i stops at that word. drawWordsThatFits draws
                // words[0..i-1], so every word before the failing one is drawn. If every
                // word fits, i ends at words_size and all words are drawn.
                if (glyphLayout.width > space_available_x || word_bottom > space_available_y) {
                    break;
                }

                // After the loop next_height is the height of the fitted words plus one trailing
                // space.
                next_height = word_bottom + space;
            }

            drawWordsThatFits(v3, space, space_available_x, space_available_y, words, next_height, i);
        }
    }

    /**
     * Draws words[0..i-1] as lines centered in a box of width space_available_x (align 1 is
     * center), stepping down by the last measured glyph height plus space. When no word fits, a
     * single "+" marks the stand, and only at the closest zoom.
     */
    private void drawWordsThatFits(Vector3 v3, int space, float space_available_x,
                                   float space_available_y, String[] words, float next_height, int i) {
        // center vertically
        float start_y = v3.y - (space_available_y - next_height) / 2;

        // Example: with 80 pixels of room and next_height 40, start_y sits 20 pixels below the
        // label's top.
        if (i > 0) {
            for (int it = 0; it < i; it++) {
                fontFpsSmall.draw(batch, words[it], v3.x, start_y - (glyphLayout.height + space) * it, space_available_x, 1, false);
            }
        } else if (camera.zoom == MAX_ZOOM_IN) {// first one doesn't have enough space
            // center vertically
            start_y = v3.y - (space_available_y - fontFpsSmall.getLineHeight()) / 2;

            // The "+" is centered using the font's line height, since no word was measured to fit.
            fontFpsSmall.draw(batch, "+", v3.x, start_y, space_available_x, 1, false);
        }
    }

    /**
     * Both boxes are in screen pixels with the origin at the screen center, as drawExhibitorName
     * sets up v3; the screen box is given 50 extra pixels of height.
     */
    private boolean isStandInScreen(Stand stand, Vector3 v3) {
        return Utils.collide(v3.x, v3.y, stand.rect.width / camera.zoom, stand.rect.height / camera.zoom,
                -screenWidth / 2, -screenHeight / 2, screenWidth, screenHeight + 50);
    }

    /**
     * Centers the icon in the stand's rect and fills an icon-sized box in standColor under it, so
     * transparent icon pixels show that color. Example: a rect at x 100 with width 40 and a
     * 16-pixel icon gives offSetX 112.
     */
    private void drawImageInStand(Stand stand, Pixmap image, int standColor) {
        int offSetX = (int) (stand.rect.x + stand.rect.width / 2) - image.getWidth() / 2;
        int offSetY = (int) (stand.rect.y + stand.rect.height / 2) -image.getHeight() / 2;

        map.setColor(standColor);

        map.fillRectangle(offSetX, offSetY, image.getWidth(), image.getHeight());
        map.drawPixmap(image, offSetX, offSetY);
    }

    /**
     * Only entries of type "stand" get labels; they are drawn every frame because their placement
     * depends on the camera position and zoom.
     */
    private void drawContent() {
        // draw content above all
        for (Stand stand : mStandList) {
            if (stand.type.equals("stand")) {
                drawExhibitorName(stand);
            }
        }
    }

    private void drawServices() {
        for (Stand stand : mServiceList) {
            drawServiceStand(stand, stand.color);
        }
    }

    /**
     * Types wc, food, f_wc, m_wc, entrance and exit get their own icon; hidden_wall is painted in
     * STREET_COLOR and wall in WALL_COLOR, both ignoring color; any other type gets the default
     * icon.
     */
    private void drawServiceStand(Stand stand, int color) {
        switch (stand.type) {
            case "wc":
                drawImageInStand(stand, unisexToiletIcon, color);
                break;
            case "food":
                drawImageInStand(stand, foodIcon, color);
                break;
            case "f_wc":
                drawImageInStand(stand, femaleToiletIcon, color);
                break;
            case "m_wc":
                drawImageInStand(stand, maleToiletIcon, color);
                break;
            case "entrance":
                drawImageInStand(stand, entranceIcon, color);
                break;
            case "exit":
                drawImageInStand(stand, exitIcon, color);
                break;
            case "hidden_wall":
                // Pixels painted here match STREET_COLOR, which getBestStartPoint treats as
                // street.
                map.setColor(STREET_COLOR);
                map.fillRectangle((int) stand.rect.x, (int) stand.rect.y, (int) stand.rect.width, (int) stand.rect.height);
                break;
            case "wall":
                map.setColor(WALL_COLOR);
                map.fillRectangle((int) stand.rect.x, (int) stand.rect.y, (int) stand.rect.width, (int) stand.rect.height);
                break;
            default:
                drawImageInStand(stand, defaultServiceIcon, color);
                break;
        }
    }

    /**
     * Any type other than "stand" counts, walls included.
     */
    private boolean isService(Stand stand) {
        return !stand.type.equals("stand");
    }

    @Override
    public void dispose() {
        disposeResources();
    }

    /**
     * Releases the batch, texture, pixmaps and font built in create; used by both dispose and
     * resume.
     */
    private void disposeResources() {
        batch.dispose();
        texture.dispose();
        map.dispose();
        fontFpsSmall.dispose();
        foodIcon.dispose();
        unisexToiletIcon.dispose();
        defaultServiceIcon.dispose();
        femaleToiletIcon.dispose();
        maleToiletIcon.dispose();
        entranceIcon.dispose();
        exitIcon.dispose();
    }

    @Override
    public void resume() {
        // Rebuilds the batch, font, icons, pixmap and texture from scratch. The new texture is
        // first uploaded from a blank pixmap; redraw then paints the plan and sets renderNow, so
        // the next render uploads it. camera and projection keep their state.
        disposeResources();

        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();

        foodIcon = new Pixmap(Gdx.files.internal("ic_food_ldpi.png"));
        unisexToiletIcon = new Pixmap(Gdx.files.internal("ic_toilet_ldpi.png"));
        defaultServiceIcon = new Pixmap(Gdx.files.internal("ic_service_ldpi.png"));
        femaleToiletIcon = new Pixmap(Gdx.files.internal("ic_toilet_female_ldpi.png"));
        maleToiletIcon = new Pixmap(Gdx.files.internal("ic_toilet_male_ldpi.png"));
        entranceIcon = new Pixmap(Gdx.files.internal("ic_entrance.png"));
        exitIcon = new Pixmap(Gdx.files.internal("ic_exit.png"));

        batch = new SpriteBatch();

        glyphLayout = new GlyphLayout();

        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("ARIALBD.TTF"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = (int)(textSize * Gdx.graphics.getDensity()); // getDensity return the screen ratio product with the font
        fontFpsSmall = generator.generateFont(parameter);

        generator.dispose();

        map = new Pixmap(BUFFER_SIZE,BUFFER_SIZE, Pixmap.Format.RGBA8888);
        texture = new Texture(BUFFER_SIZE, BUFFER_SIZE, Pixmap.Format.RGBA8888);
        texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);

        texture.draw(map, 0, 0);

        redraw();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resize(int width, int height) {
    }

    /**
     * Computes the best start point to begin the line of the path between stands
     * @param standFrom is first Stand
     * @param standTo is second Stand
     * @return return the pair of best points to start path
     */
    private Point[] getStartPoint2D(Stand standFrom, Stand standTo) {
        // define os limites onde a linha pode comecar a ser traçada

        Stand rect_from = new Stand(standFrom.coordinate, standFrom.standId, standFrom.exhibitorId,
                standFrom.exhibitorName, standFrom.type, standFrom.floor, standFrom.color);

        Stand rect_to = new Stand(standTo.coordinate, standTo.standId, standTo.exhibitorId,
                standTo.exhibitorName, standTo.type, standTo.floor, standTo.color);

        // Grows each copy by BORDER_SIZE on every side: a rect at x 100 with width 40 becomes x 97
        // with width 46, so getBestStartPoint probes x 96 and 144, outside the band drawPathBorder
        // fills from 97 to 142.
        rect_from.rect.x -= BORDER_SIZE;
        rect_from.rect.y -= BORDER_SIZE;
        rect_from.rect.width += BORDER_SIZE * 2;
        rect_from.rect.height += BORDER_SIZE * 2;

        rect_to.rect.x -= BORDER_SIZE;
        rect_to.rect.y -= BORDER_SIZE;
        rect_to.rect.width += BORDER_SIZE * 2;
        rect_to.rect.height += BORDER_SIZE * 2;

        // Each array lists sides to try in order: [0] the horizontal side facing the other stand,
        // [1] the vertical side facing it, [2] and [3] the opposite sides. Codes follow
        // getBestStartPoint: 0 probes below the rect (larger y), 1 right, 2 above (smaller y), 3
        // left.
        Integer[] best_direction_from = new Integer[4];
        Integer[] best_direction_to = new Integer[4];
        /**
         * se o alvo está à esquerda do pixel. primeiro testa a esquerda
         * 0 = baixo, 1 = direita, 2 = cima, 3 = esquerda
         */
        if (rect_to.rect.x < rect_from.rect.x) {
            best_direction_from[0] = 1;
            best_direction_from[2] = 3;
            best_direction_to[0] = 3;
            best_direction_to[2] = 1;
        } else {
            best_direction_from[0] = 3;
            best_direction_from[2] = 1;
            best_direction_to[0] = 1;
            best_direction_to[2] = 3;
        }

        /** se o alvo está para baixo do pixel.*/
        if (rect_to.rect.y < rect_from.rect.y) {
            best_direction_from[1] = 0;
            best_direction_from[3] = 2;
            best_direction_to[1] = 2;
            best_direction_to[3] = 0;
        } else {
            best_direction_from[1] = 2;
            best_direction_from[3] = 0;
            best_direction_to[1] = 0;
            best_direction_to[3] = 2;
        }

        // The arrays are crossed: best_direction_to orders rect_from's sides toward the target,
        // and best_direction_from orders rect_to's sides toward the source. Either point may be
        // null.
        Point startFrom = getBestStartPoint(best_direction_to, rect_from);
        Point startTo = getBestStartPoint(best_direction_from, rect_to);

        /** start point of from and start point of to */
        return new Point[]{startFrom, startTo};
    }

    /**
     * Probes the pixel just outside the midpoint of each side in the given order and returns the
     * first that is STREET_COLOR, or null if none is. Example: a grown rect at x 97, y 47, width
     * 46, height 26 probes below at (120, 74).
     */
    private Point getBestStartPoint(Integer[] direction, Stand rect_from) {
        int len = direction.length;

        for (int i = 0; i < len; i++) {
            switch (direction[i]) {
                case 0: {
                    int x = (int) (rect_from.rect.x + rect_from.rect.width / 2);
                    int y = (int) (rect_from.rect.y + rect_from.rect.height + 1);

                    if (map.getPixel(x, y) == STREET_COLOR) {
                        return new Point(x, y);
                    }
                    break;
                }
                case 1: {
                    int x = (int) (rect_from.rect.x + rect_from.rect.width + 1);
                    int y = (int) (rect_from.rect.y + rect_from.rect.height / 2);

                    if (map.getPixel(x, y) == STREET_COLOR) {
                        return new Point(x, y);
                    }
                    break;
                }
                case 2: {
                    int x = (int) (rect_from.rect.x + rect_from.rect.width / 2);
                    int y = (int) (rect_from.rect.y - 1);

                    if (map.getPixel(x, y) == STREET_COLOR) {
                        return new Point(x, y);
                    }
                    break;
                }
                case 3: {
                    int x = (int) (rect_from.rect.x - 1);
                    int y = (int) (rect_from.rect.y + rect_from.rect.height / 2);

                    if (map.getPixel(x, y) == STREET_COLOR) {
                        return new Point(x, y);
                    }
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Creates the path object.
     */
    private Thread createPath() {
        // Runs off the render thread; it reads map through getStartPoint2D and AStar and hands its
        // result back through mPath and drawTime.
        return new Thread() {
            @Override
            public void run() {
                // Called with mStandTo first, so points[0] lies beside mStandTo and points[1]
                // beside mStandFrom; calculaPath receives the mStandFrom point first.
                Point[] points = getStartPoint2D(mStandTo, mStandFrom);

                final Point mStartPoint = points[0];
                final Point mEndPoint = points[1];

                if(mStartPoint != null && mEndPoint != null) {
                    // calculate path
                    mPath = mMyStar.calculaPath(mEndPoint.x, mEndPoint.y, mStartPoint.x, mStartPoint.y);

                    // On the next frame render runs updatePixMap, which paints mPath and dismisses
                    // the path dialog.
                    drawTime = true;
                } else {
                    // if we can't find some of the points, we don't store the start and end points.
                    // We will also send messages to the user
                    mStandFrom = null;
                    mStandTo = null;

                    if (mPathProgress != null) { mPathProgress.dismiss(); }
                    mHandler.post(showMessage(mContext.getString(R.string.floorplan_stand_not_found)));
                }
            }
        };
    }

    /**
     * Displays the path on the map.
     */
    public void showPath() {
        // Shows the route dialog, repaints the plan and starts the worker; render paints the route
        // once drawTime is set. mStandFrom and mStandTo must be set first through setStandFrom and
        // setStandTo, since createPath reads their rects.
        setPathProgressDialog();

        // first we clean everything (just to be safe)
        redraw();

        createPath().start();
    }

    /**
     * Redraws everything on the map including the path.
     */
    private void updatePixMap() {
        // clean the map
        redraw();

        // path stands
        map.setColor(SELECTED_COLOR);

        // First we draw the line
        for(Nodo node : mPath) {
            // Each node becomes a 5 by 5 square with its top-left corner at the node, so the line
            // is about 5 pixels wide.
            map.fillRectangle(node.x, node.y, 5, 5);
        }

        map.setColor(SELECTED_COLOR);

        // Then we draw the selected stands
        if (mStandFrom != null) {
            // Filled from one pixel inside the rect's corner with width and height reduced by one;
            // the outlines are painted again afterwards.
            map.fillRectangle((int)(mStandFrom.rect.x + 1),
                    (int)(mStandFrom.rect.y + 1), (int)(mStandFrom.rect.width - 1), (int)(mStandFrom.rect.height - 1));
        }

        if (mStandTo != null) {
            map.fillRectangle((int)(mStandTo.rect.x + 1),
                    (int)(mStandTo.rect.y + 1), (int)(mStandTo.rect.width - 1), (int)(mStandTo.rect.height - 1));
        }

        // this last comand let us see the original map layout
        drawMapLinesGrid();

        // services on top
        drawServices();

        // redraw texture
        texture.draw(map, 0, 0);

        if (mPathProgress != null) { mPathProgress.dismiss(); }
    }

    /**
     * Lines grid of each stand
     *
     * void
     */
    private void drawMapLinesGrid() {
        // Only entries of type "stand" get a one-pixel drawRectangle outline along the edge of
        // their rect.
        map.setColor(STAND_LINE_COLOR);

        for (Stand stand: mStandList) {
            if (stand.type.equals("stand")) {
                map.drawRectangle((int)stand.rect.x, (int)stand.rect.y, (int)stand.rect.width,(int) stand.rect.height);
            }
        }
    }


    /**
     * Reinicia todos os stands e desenha os paths e border em todos
     *
     * void
     */
    public void redraw() {
        // Layer order matters: street fill, border bands, stand fills, favorites, then visited so
        // a stand in both shows as visited, then services, and outlines last. Each later layer
        // overwrites the pixels of the earlier ones.
        drawFloorplanBackground();
        drawPathBorder();
        drawStands();

        // draw favorites and visited
        if (mShowFavorites) { drawFavorites(); }
        if (mShowVisited) { drawVisited(); }

        // draw the services last and dont repeat last
        drawServices();

        // draw the map lines over the favorite & visited
        drawMapLinesGrid();

        // render picks this up and uploads map at the end of the next frame.
        renderNow = true;
    }

    /**
     * Reinicia todos os stands e desenha os paths e border em todos para procurar expositor
     *
     * void
     */
    public void redrawForSelected() {
        // Same layers as redraw but leaves renderNow alone; drawSelected uploads the texture
        // itself.
        drawFloorplanBackground();
        drawPathBorder();
        drawStands();

        // draw favorites and visited
        if (mShowFavorites) { drawFavorites(); }
        if (mShowVisited) { drawVisited(); }

        // draw the services last and dont repeat last
        drawServices();

        // draw the map lines over the favorite & visited
        drawMapLinesGrid();
    }

    public void redrawForMap() {
        // Skips the street fill, so pixels outside the border bands keep whatever map held before.
        drawPathBorder();
        drawStands();

        // draw favorites and visited
        if (mShowFavorites) { drawFavorites(); }
        if (mShowVisited) { drawVisited(); }

        // draw the services last and dont repeat last
        drawServices();

        drawMapLinesGrid();
    }

    private void drawFloorplanBackground() {
        // Covers the whole pixmap, erasing any earlier route or selection.
        map.setColor(STREET_COLOR);
        map.fillRectangle(0, 0, map.getWidth(), map.getHeight());
    }

    private void drawStands() {
        // Every entry in mStandList is filled in its own color, whatever its type.
        for (Stand stand: mStandList) {
            map.setColor(stand.color);
            map.fillRectangle((int)stand.rect.x, (int)stand.rect.y, (int)stand.rect.width, (int)stand.rect.height);
        }
    }

    private void drawPathBorder() {
        for (Stand stand: mStandList) {
            // define carcateristicas dos retangulos
            map.setColor(STAND_PATH_BORDER);
            // Every stand gets a BORDER_SIZE band around its rect; drawStands later covers the
            // inner part, leaving only the band visible.
            map.fillRectangle((int)stand.rect.x - BORDER_SIZE, (int)stand.rect.y - BORDER_SIZE,
                    (int)stand.rect.width + BORDER_SIZE * 2, (int)stand.rect.height + BORDER_SIZE * 2);
        }
    }

    /**
     * desenha um expositor como favoritos com base no cursor de companies
     * void
     */
    private void drawFavorites() {
        // Each row's _id is looked up as a stand id, and rows whose id has no stand are skipped.
        // The cursor is closed once all rows are read.
        Cursor cursor = AppgradeDatabase.getInstance().retrieveAllFavoriteCompaniesWithPlace();

        map.setColor(FAVORITE_COLOR);
        long standId;
        Stand stand;
        while (cursor.moveToNext()) {
            standId = cursor.getLong(cursor.getColumnIndex("_id"));
            stand = mStandsHashMap.get(standId);

            if (stand != null) {
                map.fillRectangle((int) stand.rect.x, (int) stand.rect.y, (int) stand.rect.width, (int) stand.rect.height);
            }
        }

        cursor.close();
    }

    /**
     * desenha um expositor como visitado com base no cursor de companies
     * void
     */
    private void drawVisited() {
        // Same as drawFavorites but with visited rows; redraw calls it after drawFavorites, so its
        // color wins on shared stands.
        Cursor cursor = AppgradeDatabase.getInstance().retrieveAllVisitedCompaniesWithPlace();

        map.setColor(VISITED_COLOR);
        long standId;
        Stand stand;
        while (cursor.moveToNext()) {
            standId = cursor.getLong(cursor.getColumnIndex("_id"));
            stand = mStandsHashMap.get(standId);
            if (stand != null) {
                map.fillRectangle((int) stand.rect.x, (int) stand.rect.y, (int) stand.rect.width, (int) stand.rect.height);
            }
        }

        cursor.close();
    }

    /**
     * Takes effect on the next render frame, which highlights these places.
     */
    void startWithStandToSearch(ArrayList<Place> standsToSearch) {
        startSearchWithStand = standsToSearch;
    }

    /**
     * The repaint waits for the next frame through mUpdateFilters; showFavoritedStands works the
     * same way.
     */
    void showVisitedStands(boolean showVisited) {
        mShowVisited = showVisited;
        mUpdateFilters = true;
    }

    void showFavoritedStands(boolean showFavorites) {
        mShowFavorites = showFavorites;
        mUpdateFilters = true;
    }

    /**
     * Repaints the previous source stand in its own color and uploads before replacing it,
     * removing its highlight; setStandTo does the same for the target.
     */
    void setStandFrom(final Stand standFrom) {
        if (mStandFrom != null) {
            clearStand(mStandFrom);
        }

        mStandFrom = standFrom;
    }

    void setStandTo(final Stand standTo) {
        if (mStandTo != null) { clearStand(mStandTo); }

        mStandTo = standTo;
    }

    /**
     * Only the stand's rect is repainted, not its border band, label, icon or outline.
     */
    private void clearStand(Stand stand) {
        map.setColor(stand.color);
        map.fillRectangle((int)stand.rect.x, (int)stand.rect.y, (int)stand.rect.width, (int)stand.rect.height);
        texture.draw(map, 0, 0);
    }

    /**
     * Any dialog still shown is dismissed first so only one loading dialog stays up; render
     * dismisses it after a frame.
     */
    void setProgressDialog() {
        if (mContext != null) {
            if (mProgress != null) { mProgress.dismiss(); }

            mProgress = ProgressDialog.show(mContext, null, ResourceManager.getString(R.string.loading_message), true);
        }
    }

    /**
     * Same pattern for the route dialog, which createPath or updatePixMap dismisses.
     */
    private void setPathProgressDialog() {
        if (mContext != null) {
            if (mPathProgress != null) { mPathProgress.dismiss(); }

            mPathProgress = ProgressDialog.show(mContext, null,
                    ResourceManager.getString(R.string.floorplan_calculating), true);
        }
    }

    /**
     * Returns null for an id that has no stand in the parsed map.
     */
    Stand getStand(long standId) { return mStandsHashMap.get(standId); }

    /**
     * Gesture listener for the GestureDetector set in create; every method returns false, so no
     * event is marked as handled.
     */
    class InputHandler implements GestureDetector.GestureListener {

        private float initialZoom;

        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            // Records the zoom when a finger goes down, so zoom scales from the value at the start
            // of the pinch.
            initialZoom = camera.zoom;
            return false;
        }

        @Override
        public boolean tap(float x, float y, int count, int button) {
            Vector3 touchPoint = new Vector3(x, y, 0);
            // unproject turns screen pixels into world coordinates; the y is then flipped against
            // BUFFER_SIZE to match the pixmap rows that stand.center uses.
            camera.unproject(touchPoint);

            // do the click logic
            for(Stand stand: mStandList) {
                // Only mStandList entries are tested, and the first hit wins because of the break.
                if(Utils.collideCircular(touchPoint.x, BUFFER_SIZE - touchPoint.y, stand.center.x, stand.center.y, 1.0, stand.smallerSide)) {
                    // user clicked a stand
                    mFloorplanListener.onStandClick(stand);
                    break;
                }
            }

            return false;
        }

        @Override
        public boolean longPress(float x, float y) {
            return false;
        }

        @Override
        public boolean fling(float velocityX, float velocityY, int button) {
            return false;
        }

        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
            // Moves opposite to the drag, scaled by zoom so the plan follows the finger; y is
            // added because screen y grows downward. Example: dragging 10 pixels right at zoom 2
            // moves the camera 20 world units left.
            Vector3 camPos = new Vector3(camera.position);
            camPos.add(-deltaX * camera.zoom, deltaY * camera.zoom, 0);

            // A step that would take either axis outside [0, BUFFER_SIZE] is dropped whole rather
            // than clamped.
            if (!(camPos.x < 0) && !(camPos.x > BUFFER_SIZE)
                    && !(camPos.y < 0) && !(camPos.y > BUFFER_SIZE)) {
                camera.position.set(camPos);
            }

            return false;
        }

        @Override
        public boolean panStop(float x, float y, int pointer, int button) {
            return false;
        }

        /**
         * Example: a pinch starting at zoom 1 with fingers moving from 200 to 400 pixels apart
         * gives 0.5, which zooms in.
         */
        @Override
        public boolean zoom(float initialDistance, float distance) {
            // The zoom is computed from the pinch distance ratio applied to the zoom when the
            // pinch began. handleCameraZoom clamps the result on the next
            // frame.
            camera.zoom = initialZoom * initialDistance / distance;
            return false;
        }

        @Override
        public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2,
                             Vector2 pointer1, Vector2 pointer2) {
            return false;
        }

        @Override
        public void pinchStop() {

        }
    }
}

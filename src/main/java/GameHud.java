/*
 * Draws every screen of the game and turns key presses into state changes, all through static
 * methods and fields shared with GameCanvas. render is the per-frame entry: it switches on
 * GameCanvas.gameState, and in state 5 on GameCanvas.nextState, to pick the loading screen, play,
 * pause, menus, stage results, ending, high-score table or name entry. During play it runs the
 * game update and lets updateScroll write newly exposed background rows into a 160-row ring in
 * backBuffer. It then draws that ring, the actors by depth layer and overlays such as the beam,
 * charge bar, hints and stage title. Menu screens are painted once into offscreenImage and copied
 * each frame, and repainted only when their cursor moves. High scores and settings share one
 * 75-byte record-store record, read by loadScores and rewritten whole by saveScores.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Has only static members, so there is one copy of each cursor, timer and frame counter. render
 * keeps them across frames, and each screen resets the ones it needs where it is entered, for
 * example menuFrame 0 before the options screen or scoreTableFrame 0 before the table.
 */
public final class GameHud
{
    /**
     * Indexed by the rank that the stage-clear screen computes from rankPoints in steps of 25.
     * Below 25 gives 0, 25..49 gives 1, and 100 or more gives 4, so rankPoints 60 shows entry 2.
     */
    public static final String [] rankNames = {
        "Sergeant", "Captain", "Major", "Colonel", "General"
    };

    /**
     * Cleared on the main menu. nextState 1 uses it to tell a fresh game from moving on to the
     * next level, and the high-score table plays sound 9 on exit only while it is set.
     */
    public static boolean gameStarted = false;
    
    // Key sequence that toggles GameCanvas.cheatMode on the options screen
    public static final int [] comboMasks = {
        256, 65536, 32768, 2048
    };
    /**
     * comboCount is the number of comboMasks keys matched so far and indexes comboMasks, so it
     * must be 0..3 at lookup; reaching 4 toggles cheatMode and resets it. comboTimer is set to 10
     * on a toggle and counts down once per options frame, blanking the screen on odd values.
     */
    public static int comboCount, comboTimer;
    /**
     * Time in ms of the last matched combo key. Waiting more than 1000 ms for the next key drops
     * comboCount to 0, while a wrong key alone does not.
     */
    public static long comboTime;
    
    public static boolean initialized = false;
    /**
     * Start time shared by several timed screens: the splash waits 2000 ms from it, the about text
     * shows for 5000 ms and the finished ending waits 5000 ms. Entering one of these screens
     * overwrites the value another one set.
     */
    public static long stateTime;
    
    /**
     * Set to 3 when leaving the pause menu, about screen, table, controls screen or device menu,
     * and to 1 by the options buttons. The main menu ignores keys until it has counted this down.
     */
    public static int menuKeyDelay = 0;
    /**
     * Written only by updateScroll. It is kept in 0..159 before scrollSpeed is added, and is set
     * to the height of the last strip when the ring wraps.
     */
    public static int scrollOffset = 0;
    
    /**
     * Frame counter for the high-score table and for name entry. The table slides its title up 2
     * pixels per frame and blinks row scoreRow on odd frames; name entry paints its static text
     * only on frame 0 and blinks the edited letter from this count.
     */
    public static int scoreTableFrame = 0;
    
    /**
     * Counts passes through nextState 6, once per stage-clear screen.
     */
    public static int stageClearCount = 0;
    
    /**
     * Read only by the beam drawing, as blurWeights[column + 9] for columns -halfWidth..halfWidth,
     * so its 19 entries allow a half width of at most 9. Each value is subtracted from that
     * column's height, so the column stops that many pixels higher above the plane.
     */
    public static final int [] blurWeights = {
        6, 4, 3, 2, 1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 1, 2, 3, 4, 6
    };
    
    /**
     * Cursor for the options screen and the device menu, both 0..5; drawDeviceMenu indexes a
     * six-entry array with it.
     */
    public static int menuSelection = 0;
    
    /**
     * 0 on entry to the about screen, where it triggers the background paint and the 5-second
     * timer. It then grows by one per frame and sets the credits scroll position.
     */
    public static int aboutFrame = 0;
    
    /**
     * Full 176x208 screen cache. Menu screens paint into it once and copy it each frame. While
     * freezeFrames is positive, play frames are drawn into it instead of the screen, and gameState
     * 6 copies that frozen frame back under the pause menu.
     */
    public static Image offscreenImage = Image.createImage(176, 208);
    
    /**
     * Selects an 18-pixel-high row of image 47 for the portrait in the hint box; elsewhere the
     * rows of the same image are picked by plane type.
     */
    public static int hintPortrait;
    
    /**
     * Table row of the newly inserted score, 0..7, or -1 when the score did not place. The table
     * blinks this row and name entry writes its name into it.
     */
    public static int scoreRow = 0;
    /**
     * Letter being edited, 0..2. Confirming the third letter brings it to 3, which saves and
     * leaves name entry.
     */
    public static int nameCursor;
    /**
     * Working copy of the three-letter name. It starts as the name of the entry the new score
     * displaced, up and down cycle each letter through A..Z, and it is copied into
     * highScoreNames[scoreRow] every frame.
     */
    public static char [] playerName = new char[3];
    /**
     * Pixels scrolled in the ending, or -1 once the last line is on screen. The exit test accepts
     * keys only after it passes 10 or once it is -1.
     */
    public static int endingScroll = 0;
    /**
     * Index of the ending line drawn at the top of the screen; it advances by one each time
     * endingScroll reaches a multiple of 12.
     */
    public static int endingFirstLine = 0;
    /**
     * Frames since the ending began. Two sprites move 2 pixels per frame, one down from y -32 and
     * one up from y 208.
     */
    public static int endingFrame;
    
    /**
     * Frames spent on the options screen or the device menu. 0 marks the first frame, when the
     * cached screen is painted and the combo state is reset.
     */
    public static int menuFrame = 0;
    /**
     * Phase of the streaks on the options screen while editedAutofire is set; grows by 6 per
     * frame and is used modulo 16.
     */
    public static int streakPhase = 0;
    
    /**
     * Editable copies of GameCanvas.soundDisabled and autofire used by the options screen and the
     * first-run choice; written back only on confirmation.
     */
    public static boolean editedSoundDisabled, editedAutofire;
    
    /**
     * Draws the HUD frame and the five-item pause menu over the play area, then handles one key:
     * down and up move menuCursor with wrap-around, and any other key acts on the selected item.
     * It runs from play while pauseMenu is set and from gameState 6 over the frozen frame. It
     * records lastScoreDrawn and clears hudDirty, the same way the play HUD drawing does.
     */
    public static final void drawPauseMenu(Graphics g)
    {
        GameCanvas.lastScoreDrawn = GameCanvas.score;
        // Five digits, padded with zeros and built from the least significant end: 1234 becomes
        // 01234, and 1234567 keeps only 34567.
        String scoreText = "";
        int remaining = GameCanvas.score;
        
        for(int digit = 0; digit < 5; remaining /= 10, digit++)
            scoreText = remaining % 10 + scoreText;
        
        // Frame around the play area: 24-pixel strips at the top and at y 184, and 8-pixel columns
        // at x 0 and 168, each 160 pixels tall from y 24.
        GameCanvas.drawRegion(g, 35, 0, 0, 0, 0, 176, 24);
        GameCanvas.drawRegion(g, 35, 0, 184, 0, 24, 176, 24);
        GameCanvas.drawRegion(g, 36, 0, 24, 0, 0, 8, 160);
        GameCanvas.drawRegion(g, 36, 168, 24, 8, 0, 8, 160);
        // planeType * 54 / 3 equals planeType * 18, one 18-pixel row per plane type, so planeType
        // 1 reads from y 18.
        GameCanvas.drawRegion(g, 47, 7, 188, 0, GameCanvas.planeType * 54 / 3, 66, 18);
        GameCanvas.drawText(g, scoreText, 28, 9, 0);
        
        // Lives
        int icons = GameCanvas.lives;
        // At most four life icons, drawn right to left from x 157 in steps of 12: lives 3 gives
        // icons at 157, 145 and 133.
        if(GameCanvas.lives > 4)
            icons = 4;
        
        for(int life = 0; life < icons; life++)
            GameCanvas.drawRegion(g, 45, 157 - life * 12, 8, 0, 0, 12, 9);
        
        // Bombs
        icons = GameCanvas.bombCount;
        // Bomb icons work the same way: at most four, from x 155 in steps of 10.
        if(GameCanvas.bombCount > 4)
            icons = 4;
        
        for(int bomb = 0; bomb < icons; bomb++)
            GameCanvas.drawRegion(g, 46, 155 - bomb * 10, 192, 0, 0, 10, 9);
        
        GameCanvas.drawRegion(g, 0, 10, 9, 0, 0, 12, 8);
        GameCanvas.hudDirty = false;
        
        // Fills the 160x160 play area with 20x20 cells, each clipped to its cell so it shows the
        // top-left 20x20 of spriteImages[32].
        for(int column = 0; column < 8; column++)
        {
            for(int row = 0; row < 8; row++)
            {
                // clipRect only narrows the current clip, so the clip is reset to the whole screen
                // before each cell.
                g.setClip(0, 0, 176, 208);
                g.clipRect(GameCanvas.viewX + column * 20, row * 20 + GameCanvas.viewY, 20, 20);
                g.drawImage(GameCanvas.spriteImages[32], GameCanvas.viewX + column * 20, row * 20 + GameCanvas.viewY, 0);
            }
        }

        GameCanvas.drawRegion(g, 64, GameCanvas.viewX + 62, 15 + GameCanvas.viewY, 179, 0, 35, 13);
        
        int labelX = 0;
        int labelWidth = 0;
        
        // Items are stacked 12 pixels apart from y 48. The switch picks each item's source x and
        // width; the same source rectangle comes from image 44 for the item under menuCursor and
        // from image 43 otherwise.
        for(int item = 0; item < 5; item++)
        {
            switch(item)
            {
            case 0:
                labelX = 0;
                labelWidth = 38;
                break;
                
            case 1:
                labelX = 507;
                labelWidth = 32;
                break;
                
            case 2:
                labelX = 235;
                labelWidth = 46;
                break;
                
            case 3:
                labelX = 80;
                labelWidth = 71;
                break;
                
            case 4:
                labelX = 151;
                labelWidth = 52;
                break;
                
            default:
                break;
            }
        
            if(item == 2)
            {
                int valueX, valueWidth;
                
                // Same mapping as drawOptions: the region at 203 shows when autofire is set,
                // the one at 217 when clear.
                if(GameCanvas.autofire)
                {
                    valueX = 203;
                    valueWidth = 14;
                }
                else
                {
                    valueX = 217;
                    valueWidth = 18;
                }
                
                // Centres the label, an 8-pixel gap and the value together within the 160-pixel
                // width. With autofire set, labelWidth 46 and valueWidth 14 give left (160 - 68) /
                // 2 = 46, so the label is at 46 and the value at 100.
                int left = (160 - (labelWidth + valueWidth + 8)) / 2;
                
                if(item == GameCanvas.menuCursor)
                    GameCanvas.drawRegion(g, 44, GameCanvas.viewX + left + labelWidth + 8, 48 + item * 12 + GameCanvas.viewY, valueX, 0, valueWidth, 11);
                else    
                    GameCanvas.drawRegion(g, 43, GameCanvas.viewX + left + labelWidth + 8, 48 + item * 12 + GameCanvas.viewY, valueX, 0, valueWidth, 11);

                // The labels of items 1 and 2 stay in image 43 even when selected; only their
                // value switches to image 44.
                GameCanvas.drawRegion(g, 43, GameCanvas.viewX + left, 48 + item * 12 + GameCanvas.viewY, labelX, 0, labelWidth, 11);
            }
            else if(item == 1)
            {
                int valueX, valueWidth;
                
                // As in drawOptions, the region at 203 shows when soundDisabled is clear and the one at
                // 217 when set.
                if(!GameCanvas.soundDisabled)
                {
                    valueX = 203;
                    valueWidth = 14;
                }
                else
                {
                    valueX = 217;
                    valueWidth = 18;
                }
                
                // With soundDisabled clear, 32 + 14 + 8 = 54 gives left 53, and the value lands at
                // 53 + 40 = 93.
                int left = (160 - (labelWidth + valueWidth + 8)) / 2;
                
                if(item == GameCanvas.menuCursor)
                    GameCanvas.drawRegion(g, 44, GameCanvas.viewX + left + labelWidth + 8, 48 + item * 12 + GameCanvas.viewY, valueX, 0, valueWidth, 11);
                else   
                    GameCanvas.drawRegion(g, 43, GameCanvas.viewX + left + labelWidth + 8, 48 + item * 12 + GameCanvas.viewY, valueX, 0, valueWidth, 11);

                GameCanvas.drawRegion(g, 43, GameCanvas.viewX + left, 48 + item * 12 + GameCanvas.viewY, labelX, 0, labelWidth, 11);
            }
            else if(item == GameCanvas.menuCursor)
            {
                GameCanvas.drawRegion(g, 44, GameCanvas.viewX + (160 - labelWidth) / 2, 48 + item * 12 + GameCanvas.viewY, labelX, 0, labelWidth, 11);
            }
            else
            {
                GameCanvas.drawRegion(g, 43, GameCanvas.viewX + (160 - labelWidth) / 2, 48 + item * 12 + GameCanvas.viewY, labelX, 0, labelWidth, 11);
            }
        }
        
        // Keys are read after drawing, so a cursor move shows on the next frame. Down and up are
        // tested first; any other pressed key acts on the current item.
        if((GameCanvas.keysPressed & GameCanvas.downKeys[GameCanvas.keySet]) != 0)
        {
            GameCanvas.menuCursor++;
        }
        else if((GameCanvas.keysPressed & GameCanvas.upKeys[GameCanvas.keySet]) != 0)
        {
            GameCanvas.menuCursor--;
        }
        else if(GameCanvas.keysPressed != 0)
        {
            switch(GameCanvas.menuCursor)
            {
            case 0:
                // Item 0 returns to play: gameState 1, scores and settings saved, frameDeltaMs
                // zeroed and the pause flag cleared.
                GameCanvas.gameState = 1;
                saveScores();
                GameCanvas.frameDeltaMs = 0L;
                GameCanvas.pauseMenu = 0;
                break;

            case 1:
                // Unlike the options screen, which edits copies, items 1 and 2 change the live
                // settings at once. They reach the record store only on a later save.
                GameCanvas.soundDisabled = !GameCanvas.soundDisabled;
                break;
                
            case 2:
                GameCanvas.autofire = !GameCanvas.autofire;
                // autofireActive follows the new autofire value.
                GameCanvas.autofireActive = GameCanvas.autofire;
                break;
            
            // Back to the main menu; menuKeyDelay 3 makes it ignore keys for three frames.
            case 3:
                
                GameCanvas.gameState = 5;
                GameCanvas.nextState = 0;
                menuKeyDelay = 3;
                GameCanvas.menuCursor = 0;
                System.gc();
                GameCanvas.unloadLevel();
                
                saveScores();
                
                GameCanvas.playSound(9);
                GameCanvas.pauseMenu = 0;
                break;
                
            case 4:
                // Item 4 saves and sets gameState 2, the same state the main menu's exit entry
                // sets.
                GameCanvas.gameState = 2;
                saveScores();
                GameCanvas.pauseMenu = 0;
                break;
                
            default:
                break;
            }
        }
        
        // The cursor wraps within 0..4: down from 4 gives 0 and up from 0 gives 4.
        if(GameCanvas.menuCursor >= 5)
            GameCanvas.menuCursor = 0;
        
        if(GameCanvas.menuCursor < 0)
            GameCanvas.menuCursor = 4;
    }
    
    /**
     * Writes the newly exposed rows of the scrolling background into backBuffer, which is
     * used as a 160-row ring; render draws it twice, offset by scrollPos / 8. Levels 3 and 4 and a
     * zero scrollSpeed write nothing.
     */
    public static final void updateScroll()
    {
        if((GameCanvas.levelId == 3) || (GameCanvas.levelId == 4))
            return;
        
        if(GameCanvas.scrollSpeed == 0)
        {
            return;
        }
        else if(GameCanvas.tiledBackground)
        {
            // Map row to draw, one ahead of levelTick. It is clamped to 0..screenCount-1 on use, so
            // running past either end repeats the edge row.
            int nextScreen = GameCanvas.levelTick + 1;
            
            // Ring row where writing starts. scrollPos is in 1/8 pixels, so scrollPos 400 is 50 pixels
            // and writing starts at row 110.
            int ringRow = 160 - (GameCanvas.scrollPos / 8);
            // When scrollPos / 8 is 0, 160 - 0 = 160 wraps to row 0.
            ringRow %= 160;
            
            // Brings scrollOffset back under 160 before this frame's scrollSpeed is added.
            if(scrollOffset >= 160)
                scrollOffset -= 160;
            
            scrollOffset += GameCanvas.scrollSpeed;
            
            int written = 0;
            Graphics buffer = GameCanvas.backBuffer.getGraphics();
            Image sheet;
            
            // Fills scrollSpeed rows in strips that never cross a tile boundary or the end of the
            // ring, so each strip reads from a single tile row.
            while(written < GameCanvas.scrollSpeed)
            {
                // Each strip recomputes the screen, because a ring wrap below steps nextScreen
                // back. It also writes mapWidth, mapHeight, currentMap and tilesetImage on
                // GameCanvas, so after the call these hold the layout of the last strip.
                int screen = GameCanvas.clamp(nextScreen, 0, GameCanvas.screenCount - 1);
                int layout = GameCanvas.screenLayouts[GameCanvas.screens[screen]];
                GameCanvas.mapWidth = GameCanvas.levelTileWidths[layout];
                GameCanvas.mapHeight = GameCanvas.levelTileHeights[layout];
                GameCanvas.currentMap = GameCanvas.levelTiles[layout];
                GameCanvas.tilesetImage = GameCanvas.tilesetImages[layout];
                sheet = GameCanvas.spriteImages[GameCanvas.tilesetImage];
                
                // 160 / tileHeight is the number of tile rows in 160 pixels, and mapRow below is
                // tileRow + block * that count, so block picks a screen-sized block of currentMap
                // rows.
                int block = GameCanvas.mapHeight / (160 / GameCanvas.tileHeight) - 1 - GameCanvas.screens[screen] + GameCanvas.layoutFirstScreens[layout];
                // Tile row inside the ring: ringRow 110 with tileHeight 16 gives tileRow 6.
                int tileRow = ringRow / GameCanvas.tileHeight;
                
                // Rows left before the next tile boundary. With tileHeight 16 and ringRow 150, tileRow
                // is 9 and stripHeight is 160 - 150 = 10, then capped by scrollSpeed and by the end of
                // the ring.
                int stripHeight = (tileRow + 1) * GameCanvas.tileHeight - ringRow;
                
                // Caps the strip at scrollSpeed here and at the ring's last row, 159, below.
                if(stripHeight > GameCanvas.scrollSpeed)
                    stripHeight = GameCanvas.scrollSpeed;
                
                if((stripHeight + ringRow) > 160)
                    stripHeight = 160 - ringRow;
                
                // With tileHeight 16 a screen block is 10 tile rows, so block 2 and tileRow 6 read
                // map row 26.
                int mapRow = tileRow + block * (160 / GameCanvas.tileHeight);
                
                for(int column = 0; column < GameCanvas.mapWidth; column++)
                {
                    short tile = GameCanvas.currentMap[mapRow][column];
                    // Position of the tile inside the tileset image; with tileColumns 8 and 16x16
                    // tiles, tile 11 is at (48, 16). The whole image is drawn shifted by that
                    // amount and the clip keeps one tile.
                    int tileX = tile % GameCanvas.tileColumns * GameCanvas.tileWidth;
                    int tileY = tile / GameCanvas.tileColumns * GameCanvas.tileHeight;
                    
                    // Two ways to set the same clip, chosen by platformKind: kind 2 resets the
                    // clip to the full screen and intersects it, the other kinds call setClip with
                    // the strip directly. render repeats this pattern for each clipped draw.
                    if(GameCanvas.platformKind == 2)
                    {
                        buffer.setClip(0, 0, 176, 208);
                        buffer.clipRect(column * GameCanvas.tileWidth, ringRow, GameCanvas.tileWidth, stripHeight);
                    }
                    else
                    {
                        buffer.setClip(column * GameCanvas.tileWidth, ringRow, GameCanvas.tileWidth, stripHeight);
                    }
                    
                    // The sheet is shifted so the tile's top-left lands on the tile's full cell at
                    // column * tileWidth and tileRow * tileHeight, not at ringRow. A partial strip
                    // therefore shows the matching lower rows of the tile.
                    buffer.drawImage(sheet, column * GameCanvas.tileWidth - tileX, tileRow * GameCanvas.tileHeight - tileY, 0);
                }
                
                written += stripHeight;
                ringRow += stripHeight;
                
                // Past row 159, writing continues at the top of the ring. nextScreen steps back
                // one so the following strip reads from the preceding map screen, and scrollOffset
                // restarts at the height of the strip just written.
                if(ringRow >= 160)
                {
                    ringRow -= 160;
                    nextScreen--;
                    scrollOffset = stripHeight;
                }
            }
            
            return;
        }
        else
        {
            // Level 10, row 3 is filled from spriteImages[1] instead. The left 80 columns come from the
            // horizontally flipped image and the right 80 from the unflipped one, only over the
            // scrollSpeed new rows.
            if((GameCanvas.levelTick == 3) && (GameCanvas.levelId == 10))
            {
                int ringRow = 160 - (GameCanvas.scrollPos / 8);
                int rows = GameCanvas.scrollSpeed;
                Graphics buffer = GameCanvas.backBuffer.getGraphics();
                // DirectGraphics supplies the horizontal flip that plain Graphics.drawImage does
                // not offer.
                DirectGraphics direct = DirectUtils.getDirectGraphics(buffer);
                buffer.setClip(0, 0, 176, 208);
                buffer.clipRect(0, ringRow, 80, rows);
                // The image is drawn at the buffer origin, so the clip picks the image rows whose
                // coordinates match the ring rows being filled.
                direct.drawImage(GameCanvas.spriteImages[1], 0, 0, 0, DirectGraphics.FLIP_HORIZONTAL);
                buffer.setClip(0, 0, 176, 208);
                buffer.clipRect(80, ringRow, 80, rows);
                direct.drawImage(GameCanvas.spriteImages[1], 0, 0, 0, 0);
            }
        }
    }
    
    /**
     * Sums per-character pixel widths from charWidths, indexed by character code minus 32, so
     * codes 32..127 are measured and any other character adds 0. Callers centre text with (176 -
     * textWidth(s)) / 2 or right-align it to x 160 with 160 - textWidth(s).
     */
    public static final int textWidth(String string)
    {
        int length = string.length();
        int width = 0;
        
        for(int i = 0; i < length; i++)
        {
            int index = string.charAt(i) - 32;
            
            if((index >= 0) && (index < charWidths.length))
                width += charWidths[index];
        }
        
        return width;
    }
    
    /**
     * Paints the whole options screen; render draws it into offscreenImage on entry and again only
     * when menuSelection changes. Cells 2/3 are the sound pair and 4/5 the autofire pair,
     * highlighted from the editable copies. The switch places the pointer for menuSelection 0..5.
     */
    public static final void drawOptions(Graphics g)
    {
        drawBackground(g);
        
        GameCanvas.drawRegion(g, 64, 64, 11, 285, 0, 47, 13);
        GameCanvas.drawRegion(g, 43, 21, 39, 235, 0, 46, 13);
        
        // The autofire pair sits at y 68. Image 44 marks the cell that matches editedAutofire and
        // image 43 the other cell.
        if(editedAutofire)
        {
            GameCanvas.drawRegion(g, 44, 20, 68, 203, 0, 14, 13);
            GameCanvas.drawRegion(g, 43, 59, 68, 217, 0, 18, 13);
        }
        else
        {
            GameCanvas.drawRegion(g, 43, 20, 68, 203, 0, 14, 13);
            GameCanvas.drawRegion(g, 44, 59, 68, 217, 0, 18, 13);
        }
        
        // Sound row at y 125, with its value pair at x 88 and 127.
        GameCanvas.drawRegion(g, 43, 21, 125, 507, 0, 32, 13);
        
        if(!editedSoundDisabled)
        {
            GameCanvas.drawRegion(g, 44, 88, 125, 203, 0, 14, 13);
            GameCanvas.drawRegion(g, 43, 127, 125, 217, 0, 18, 13);
        }
        else
        {
            GameCanvas.drawRegion(g, 43, 88, 125, 203, 0, 14, 13);
            GameCanvas.drawRegion(g, 44, 127, 125, 217, 0, 18, 13);
        }
        
        GameCanvas.drawRegion(g, 7, 85, 146, 0, 0, 20, 14);
        GameCanvas.drawRegion(g, 7, 124, 143, 0, 14, 20, 18);
        
        // The two buttons at y 183 are highlighted from menuSelection 0 and 1. The value cells
        // 2..5 show their highlight through the edited values instead.
        if(menuSelection == 0)
            GameCanvas.drawRegion(g, 44, 21, 183, 281, 0, 70, 13);
        else
            GameCanvas.drawRegion(g, 43, 21, 183, 281, 0, 70, 13);
        
        if(menuSelection == 1)
            GameCanvas.drawRegion(g, 44, 117, 183, 351, 0, 36, 13);
        else
            GameCanvas.drawRegion(g, 43, 117, 183, 351, 0, 36, 13);
        
        int pointerX = 0;
        int pointerY = 0;
        
        switch(menuSelection)
        {
        case 0:
            pointerX = 12;
            pointerY = 183;
            break;
        
        case 1:
            pointerX = 108;
            pointerY = 183;
            break;
        
        case 2:
            pointerX = 79;
            pointerY = 125;
            break;
        
        case 3:
            pointerX = 118;
            pointerY = 125;
            break;
        
        case 4:
            pointerX = 11;
            pointerY = 68;
            break;
        
        case 5:
            pointerX = 50;
            pointerY = 68;
            break;
            
        default:
            break;
        }
        
        // The pointer sits 9 pixels left of every cell: 79 before 88, 50 before 59, 12 before 21.
        GameCanvas.drawRegion(g, 13, pointerX, pointerY, 7, 0, 7, 11);
    }
    
    /**
     * Paints the six-entry device list onto g, which render passes as offscreenImage's graphics.
     * Entries are at y 35, 60, 85, 110, 135 and 160, the one at menuSelection from image 49 and
     * the rest from image 50, with the pointer 9 pixels left of the selected entry. menuSelection
     * must be 0..5, because it indexes the six-element array.
     */
    public static final void drawDeviceMenu(Graphics g)
    {
        // A fresh array per call, so only the current selection is highlighted.
        byte [] images = {50, 50, 50, 50, 50, 50};
        
        drawBackground(g);
        images[menuSelection] = 49;
        
        GameCanvas.drawRegion(g, 64, 47, 11, 468, 0, 82, 13);
        
        GameCanvas.drawRegion(g, images[0], 73, 35, 0, 0, 29, 11);
        GameCanvas.drawRegion(g, images[1], 73, 60, 29, 0, 30, 11);
        GameCanvas.drawRegion(g, images[2], 73, 85, 59, 0, 30, 11);
        GameCanvas.drawRegion(g, images[3], 73, 110, 89, 0, 29, 11);
        
        GameCanvas.drawRegion(g, images[4], 68, 135, 118, 0, 40, 11);
        GameCanvas.drawRegion(g, images[5], 37, 160, 158, 0, 101, 11);
        
        int pointerX = 0;
        int pointerY = 0;
        
        switch(menuSelection)
        {
        case 0:
            pointerX = 64;
            pointerY = 35;
            break;

        case 1:
            pointerX = 64;
            pointerY = 60;
            break;

        case 2:
            pointerX = 64;
            pointerY = 85;
            break;

        case 3:
            pointerX = 64;
            pointerY = 110;
            break;

        case 4:
            pointerX = 59;
            pointerY = 135;
            break;

        case 5:
            pointerX = 28;
            pointerY = 160;
            break;
            
        default:
            break;
        }
        
        GameCanvas.drawRegion(g, 13, pointerX, pointerY, 7, 0, 7, 11);
    }
    
    /**
     * Covers the whole 176x208 screen with 8x8 tiles, 572 = 22 columns by 26 rows. Each tileMap
     * entry times 8 is the source x in image 29; index 45 is column 1, row 2, and is drawn at (8,
     * 16).
     */
    public static final void drawBackground(Graphics g)
    {
        g.setClip(0, 0, 176, 208);
        g.clipRect(0, 0, 176, 208);
        
        for(int tile = 0; tile < 572; tile++)
            GameCanvas.drawRegion(g, 29, tile % 22 * 8, tile / 22 * 8, 8 * tileMap[tile], 0, 8, 8);
    }
    
    /**
     * Counts play frames. When it is 0 or 8 modulo 16, hudDirty is set, so the HUD is repainted
     * twice every 16 frames even without a score change.
     */
    public static int frameCounter = 0;
    
    /**
     * Per-frame entry point: draws the screen for GameCanvas.gameState and reads its keys. The
     * rendering flag stops reentry while a frame is in progress; every return must clear it, or
     * later calls draw nothing.
     */
    public static final void render(Graphics g)
    {
        if(GameCanvas.rendering)
            return;
        
        GameCanvas.rendering = true;
        // Keys are polled before the dispatch, so every screen drawn in this call sees the same
        // keysPressed.
        GameCanvas.updateKeys();
        
        Graphics hud_g = g;
        
        // While freezeFrames is positive, the frame goes to offscreenImage instead of the screen;
        // gameState 6 later shows that image.
        if(GameCanvas.freezeFrames > 0)
            hud_g = offscreenImage.getGraphics();
        
        switch(GameCanvas.gameState)
        {
        case 0:
            // Image 30 is drawn straight away, and images 37 and 42 are used by the loading
            // screen.
            GameCanvas.loadImage(30, 0);
            GameCanvas.loadImage(42, 0);
            GameCanvas.loadImage(37, 0);
            GameCanvas.loadImage(0, 2);
            
            hud_g.setColor(0, 0, 0);
            hud_g.setClip(0, 0, 176, 208);
            hud_g.clipRect(0, 0, 176, 208);
            hud_g.fillRect(0, 0, 176, 208);
            
            GameCanvas.drawRegion(hud_g, 30, 18, 86, 0, 0, 176, 36);
            // The splash moves straight to gameState 8, which keeps this picture on screen for
            // 2000 ms from stateTime.
            GameCanvas.gameState = 8;
            
            stateTime = System.currentTimeMillis();
            debugMarker = 100;
            break;
            
        case 1:
        {
            // Build HUD image
            if((GameCanvas.hudDirty) || (GameCanvas.lastScoreDrawn != GameCanvas.score))
            {
                // Same HUD drawing as drawPauseMenu; keep the two in step.
                GameCanvas.lastScoreDrawn = GameCanvas.score;
                String scoreText = "";
                int remaining = GameCanvas.score;

                for(int digit = 0; digit < 5; remaining /= 10, digit++)
                    scoreText = remaining % 10 + scoreText;

                GameCanvas.drawRegion(hud_g, 35, 0, 0, 0, 0, 176, 24);
                GameCanvas.drawRegion(hud_g, 35, 0, 184, 0, 24, 176, 24);
                GameCanvas.drawRegion(hud_g, 36, 0, 24, 0, 0, 8, 160);
                GameCanvas.drawRegion(hud_g, 36, 168, 24, 8, 0, 8, 160);
                GameCanvas.drawRegion(hud_g, 47, 7, 188, 0, GameCanvas.planeType * 54 / 3, 66, 18);
                GameCanvas.drawText(hud_g, scoreText, 28, 9, 0);

                // Lives
                int icons = GameCanvas.lives;
                if(GameCanvas.lives > 4)
                    icons = 4;

                for(int life = 0; life < icons; life++)
                    GameCanvas.drawRegion(hud_g, 45, 157 - life * 12, 8, 0, 0, 12, 9);

                // Bombs
                icons = GameCanvas.bombCount;
                if(GameCanvas.bombCount > 4)
                    icons = 4;

                for(int bomb = 0; bomb < icons; bomb++)
                    GameCanvas.drawRegion(hud_g, 46, 155 - bomb * 10, 192, 0, 0, 10, 9);

                GameCanvas.drawRegion(hud_g, 0, 10, 9, 0, 0, 12, 8);
                GameCanvas.hudDirty = false;
            }
            
            frameCounter++;
            
            if(((frameCounter % 16) == 0) || ((frameCounter % 16) == 8))
                GameCanvas.hudDirty = true;
            
            if(GameCanvas.platformKind == 2)
            {
                hud_g.setClip(0, 0, 176, 208);
                hud_g.clipRect(GameCanvas.viewX, GameCanvas.viewY, 160, 160);
            }
            else
                hud_g.setClip(GameCanvas.viewX, GameCanvas.viewY, 160, 160);
            
            // Don't update logic when we're not in game anymore !
            if((GameCanvas.gameState != 6) && (GameCanvas.pauseMenu == 0))
            {
                int updates = 1;
                
                // A positive even bombTimer runs two game updates this frame; odd or zero runs
                // one.
                if((GameCanvas.bombTimer > 0) && ((GameCanvas.bombTimer % 2) == 0))
                    updates = 2;
                
                try
                {
                    // Remembered so the loop can tell when updateGame leaves play.
                    int state = GameCanvas.gameState;
                    
                    for(int update = 0; update < updates; update++)
                    {
                        GameCanvas.updateGame();
                        
                        // If updateGame has finished the stage, with nextState 6 in gameState 5,
                        // the frame ends here without drawing. rendering is cleared first so the
                        // next call still runs.
                        if((GameCanvas.nextState == 6) && (GameCanvas.gameState == 5))
                        {
                            GameCanvas.rendering = false;
                            return;
                        }
                        
                        updateScroll();
                        
                        // A state change or frameAborted also ends the frame early, skipping any
                        // second update and all drawing.
                        if((state != GameCanvas.gameState) || (GameCanvas.frameAborted))
                        {
                            GameCanvas.rendering = false;
                            return;
                        }
                    }
                }
                catch(Exception e)
                {
                    // Update errors are printed, and the frame is still drawn.
                    e.printStackTrace();
                }
            }
            
            try
            {
                if(GameCanvas.bombTimer <= 0)
                {
                    // The ring buffer is drawn twice so its wrap point lines up. With scrollPos / 8
                    // at 50, ringTop is 110: the copies sit at viewY - 110 and viewY + 50, and the
                    // 160x160 clip shows rows 110..159 and then 0..109.
                    int ringTop = 160 - GameCanvas.scrollPos / 8 % 160;
                    hud_g.drawImage(GameCanvas.backBuffer, GameCanvas.viewX, GameCanvas.viewY - ringTop, 0);
                    hud_g.drawImage(GameCanvas.backBuffer, GameCanvas.viewX, GameCanvas.viewY - ringTop + 160, 0);
                }
                else
                {
                    // Interlacing 2 lines
                    int ringTop = 160 - GameCanvas.scrollPos / 8 % 160;
                    // Shake offsets start at bombTimer / 2 and advance once per 2-pixel strip,
                    // wrapping over shakeOffsets. Each is scaled by bombTimer / 15.
                    int shakeIndex = GameCanvas.bombTimer / 2;
                    
                    // 80 strips of 2 rows each, and every strip gets its own horizontal shift.
                    for(int strip = 0; strip < 160; strip += 2)
                    {
                        int copyY;
                        
                        // Strips above 160 - ringTop come from the first copy and the rest from the
                        // second, as in the unshaken draw.
                        if(strip < (160 - ringTop))
                            copyY = GameCanvas.viewY - ringTop;
                        else
                            copyY = GameCanvas.viewY - ringTop + 160;
                        
                        shakeIndex = (shakeIndex + 1) % GameCanvas.shakeOffsets.length;
                        // A shakeOffsets value of 6 with bombTimer 10 gives 6 * 10 / 15 = 4.
                        // Integer division truncates toward zero, so -2 with bombTimer 10 gives
                        // -1.
                        int shift = GameCanvas.shakeOffsets[shakeIndex] * GameCanvas.bombTimer / 15;
                        
                        if(GameCanvas.platformKind == 2)
                        {
                            hud_g.setClip(0, 0, 176, 208);
                            hud_g.clipRect(GameCanvas.viewX, strip + GameCanvas.viewY, 160, 2);
                        }
                        else
                        {
                            hud_g.setClip(GameCanvas.viewX, strip + GameCanvas.viewY, 160, 2);
                        }
                        
                        hud_g.drawImage(GameCanvas.backBuffer, GameCanvas.viewX + shift, copyY, 0);
                        
                        // A shifted strip leaves a gap on one side, which is filled from the copy
                        // 160 pixels over. With shift 4 the second draw at shift - 160 fills
                        // columns 0..3; with shift -4 the draw at 156 fills 156..159. Shift 0
                        // takes the else branch, whose clip is 0 pixels wide.
                        if(shift > 0)
                        {
                            if(GameCanvas.platformKind == 2)
                            {
                                hud_g.setClip(0, 0, 176, 208);
                                hud_g.clipRect(GameCanvas.viewX, strip + GameCanvas.viewY, shift, 2);
                            }
                            else
                            {
                                hud_g.setClip(GameCanvas.viewX, strip + GameCanvas.viewY, shift, 2);
                            }
                            
                            hud_g.drawImage(GameCanvas.backBuffer, GameCanvas.viewX + shift - 160, copyY, 0);
                        }
                        else
                        {
                            if(GameCanvas.platformKind == 2)
                            {
                                hud_g.setClip(0, 0, 176, 208);
                                hud_g.clipRect(GameCanvas.viewX + shift + 160, strip + GameCanvas.viewY, -shift, 2);
                            }
                            else
                            {
                                hud_g.setClip(GameCanvas.viewX + shift + 160, strip + GameCanvas.viewY, -shift, 2);
                            }
                            
                            hud_g.drawImage(GameCanvas.backBuffer, GameCanvas.viewX + shift + 160, copyY, 0);
                        }
                    }
                }
                
                // Layers 0..9 are drawn in order, so higher layers cover lower ones.
                for(int depth = 0; depth < 10; depth++)
                {
                    int drawn = 0;
                    
                    for(int slot = 0; slot < GameCanvas.depthBuckets[depth].length; slot++)
                    {
                        // depthCounts[layer] is the number of non-null entries to visit. Nulls are
                        // skipped without counting; entries with imageId -1 are counted but not
                        // drawn.
                        if(drawn >= GameCanvas.depthCounts[depth])
                            break;
                        
                        if(GameCanvas.depthBuckets[depth][slot] == null)
                            continue;
                        
                        Actor actor;
                        
                        if((actor = GameCanvas.depthBuckets[depth][slot]).imageId == -1)
                        {
                            drawn++;
                            continue;
                        }
                        
                        // Draw laser
                        if((actor.type == 50200) && (actor.mode == 2))
                        {
                            if(GameCanvas.platformKind == 2)
                            {
                                hud_g.setClip(0, 0, 176, 208);
                                hud_g.clipRect(GameCanvas.viewX, GameCanvas.viewY, 160, 160);
                            }
                            else
                            {
                                hud_g.setClip(GameCanvas.viewX, GameCanvas.viewY, 160, 160);
                            }
                            
                            // A negative beamSize draws 4-pixel bands from edge to -edge, dimmer
                            // away from the centre. beamSize -8 gives edge -6 and bands at -6, -2
                            // and 2, with red 180, 230 and 230. Each band runs from the actor down
                            // to the bottom of the play area.
                            if(actor.beamSize < 0)
                            {
                                int edge = actor.beamSize * 3 / 4;
                                
                                for(int band = edge; band < (-edge); band += 4)
                                {
                                    hud_g.setColor(255 - Math.abs(band) * 200 / 16, 0, 0);
                                    hud_g.fillRect(GameCanvas.viewX + band + actor.posX, actor.posY + GameCanvas.viewY, 4, 160 + GameCanvas.viewY - actor.posY);
                                }
                            }
                            else
                            {
                                // Otherwise two red lines are drawn at the same distance on both
                                // sides of posX, |7 - beamSize| pixels away: beamSize 3 puts them
                                // at posX + 4 and posX - 4.
                                hud_g.setColor(255, 0, 0);
                                hud_g.drawLine(GameCanvas.viewX + actor.posX + (7 - actor.beamSize), actor.posY + GameCanvas.viewY, GameCanvas.viewX + actor.posX + (7 - actor.beamSize), GameCanvas.viewY + 160);
                                hud_g.drawLine(GameCanvas.viewX + actor.posX + (actor.beamSize - 7), actor.posY + GameCanvas.viewY, GameCanvas.viewX + actor.posX + (actor.beamSize - 7), GameCanvas.viewY + 160);
                            }
                        }
                        
                        // Draw actor
                        Image image;
                        
                        // A missing image is recorded in errorMessage. drawImage then throws
                        // NullPointerException, which is caught below and switches to the error
                        // screen that prints the message.
                        if((image = GameCanvas.spriteImages[actor.imageId]) == null)
                            GameCanvas.errorMessage = "bitmap = " + actor.imageId;
                        
                        // Positions are centres, so the sprite's top-left is half its size up and
                        // to the left.
                        int left = actor.posX - actor.width / 2;
                        int top = actor.posY - actor.height / 2;
                        int clipTop;
                        int clipHeight;
                        
                        // Keeps the vertical clip inside the 160-pixel play area: top -5 with
                        // height 20 gives clipTop 0 and clipHeight 15, and top 150 gives
                        // clipHeight 10.
                        if(top < 0)
                        {
                            clipHeight = top + actor.height;
                            clipTop = 0;
                        }
                        else
                            if(top + actor.height > 160)
                        {
                            clipTop = top;
                            clipHeight = 160 - top;
                        }
                        else
                        {
                            clipTop = top;
                            clipHeight = actor.height;
                        }
                        
                        int clipLeft;
                        int clipWidth;
                        
                        // The same clamping, applied horizontally.
                        if(left < 0)
                        {
                            clipWidth = left + actor.width;
                            clipLeft = 0;
                        }
                        else
                            if((left + actor.width) > 160)
                        {
                            clipLeft = left;
                            clipWidth = 160 - left;
                        }
                        else
                        {
                            clipLeft = left;
                            clipWidth = actor.width;
                        }
                        
                        if(GameCanvas.platformKind == 2)
                        {
                            hud_g.setClip(0, 0, 176, 208);
                            hud_g.clipRect(clipLeft + GameCanvas.viewX, clipTop + GameCanvas.viewY, clipWidth, clipHeight);
                        }
                        else
                        {
                            hud_g.setClip(clipLeft + GameCanvas.viewX, clipTop + GameCanvas.viewY, clipWidth, clipHeight);
                        }
                        
                        // The sheet is offset by frameX and frameY so the frame's cell lands on
                        // the sprite rectangle; the clip cuts away the rest of the sheet.
                        hud_g.drawImage(image, GameCanvas.viewX + left - actor.frameX, top - actor.frameY + GameCanvas.viewY, 0);
                        
                        drawn++;
                    }
                    
                    if(GameCanvas.levelId == 8)
                    {
                        // From event 55 on level 8, a 90x36 part of backBuffer (x 35..124, rows
                        // 0..35) is drawn over the play area after layer 5. It covers layers 0..5
                        // but lies under layers 6..9.
                        if((GameCanvas.eventIndex >= 55) && (depth == 5))
                            GameCanvas.drawImageRegion(hud_g, GameCanvas.backBuffer, GameCanvas.viewX + 35, GameCanvas.viewY, 35, 0, 90, 36);
                    }
                }
            }
            catch(Exception e)
            {
                // Any drawing error switches to the error screen, gameState 3.
                GameCanvas.gameState = 3;
            }
            
            if(GameCanvas.debugMode)
            {
                // Debug mode
                hud_g.setClip(0, 0, 176, 208);
                hud_g.clipRect(0, 0, 120, 160);
                
                for(int depth = 0; depth < 10; depth++)
                {
                    // Visits every slot of a layer whose count is positive, not just the first
                    // depthCounts entries.
                    for(int slot = 0; (slot < GameCanvas.depthBuckets[depth].length) && (0 < GameCanvas.depthCounts[depth]); slot++)
                    {
                        Actor actor;
                        
                        // eventId is printed to the left and to the right of each visible actor
                        // that has one.
                        if((GameCanvas.depthBuckets[depth][slot] != null) && ((actor = GameCanvas.depthBuckets[depth][slot]).imageId != -1) && (actor.eventId != -1))
                        {
                            hud_g.setColor(0, 0, 0);
                            hud_g.drawString("" + actor.eventId, GameCanvas.viewX + actor.posX - actor.width / 2 - 16, actor.posY + GameCanvas.viewY, 0);
                            hud_g.drawString("" + actor.eventId, GameCanvas.viewX + actor.posX + actor.width / 2, actor.posY + GameCanvas.viewY, 0);
                        }
                    }
                }
            }
            
            if(GameCanvas.chargeLevel >= 6)
            {
                // The bar starts at chargeLevel 6 and is full 13 levels above it. chargeLevel 12
                // gives charge 6 and barWidth 6 * 18 / 13 = 8, so four 2-pixel segments are drawn,
                // shifting from yellow toward red as green drops by 255 * bar / 18.
                int charge = GameCanvas.clamp(GameCanvas.chargeLevel - 6, 0, 13);
                hud_g.setClip(0, 0, 176, 208);
                hud_g.clipRect(GameCanvas.viewX, GameCanvas.viewY, 160, 160);
                hud_g.setColor(0, 0, 0);
                hud_g.fillRect(GameCanvas.viewX + 3, GameCanvas.viewY + 160 - 10, 20, 5);
                hud_g.setColor(0, 0, 0);
                
                int barWidth = charge * 18 / 13;
                
                for(int bar = 0; bar < barWidth; bar += 2)
                {
                    hud_g.setColor(255, 255 - 255 * bar / 18, 0);
                    hud_g.fillRect(GameCanvas.viewX + 4 + bar, GameCanvas.viewY + 160 - 9, 2, 3);
                }
            }
            
            if(GameCanvas.beamTime > 0)
            {
                hud_g.setClip(0, 0, 176, 208);
                hud_g.clipRect(GameCanvas.viewX, GameCanvas.viewY, 160, 160);
                
                if(GameCanvas.player.posY > 16)
                {
                    int column;
                    int halfWidth;
                    
                    // Columns span -halfWidth..halfWidth around the player. halfWidth divides the
                    // colour terms and column + 9 indexes blurWeights, so halfWidth must be 1..9.
                    // halfWidth 4 with column 2 gives green 255 - 43 = 212 and blue 255 - 127 =
                    // 128.
                    for(column = -(halfWidth = GameCanvas.beamWidth / 2); column <= halfWidth; column++)
                    {
                        int distance = Math.abs(column);
                        hud_g.setColor(255, 255 - distance * 86 / halfWidth, 255 - distance * 255 / halfWidth);
                        // Each column runs from the top of the play area to 16 pixels above the
                        // player, less its blurWeights entry.
                        hud_g.fillRect(GameCanvas.viewX + GameCanvas.player.posX + column, GameCanvas.viewY, 1, GameCanvas.player.posY - 16 - blurWeights[column + 9]);
                    }
                }
                
                // beamTime drops by 4 per frame and stops at 0, after which the charge glow in the
                // else branch is drawn instead.
                GameCanvas.beamTime -= 4;
                
                if(GameCanvas.beamTime < 0)
                    GameCanvas.beamTime = 0;
            }
            else
            {
                // Eclair
                if(GameCanvas.chargeLevel > 0)
                {
                    int glowHeight = 16, glowTop = 0;
                    
                    if((glowTop = GameCanvas.player.posY - GameCanvas.player.width) < 0)
                    {
                        glowHeight += glowTop;
                        glowTop = 0;
                    }
                    
                    // The glow frame cycles with chargeLevel: (3 - chargeLevel % 4) * 16 gives
                    // source x 32 for level 1, 16 for 2, 0 for 3 and 48 for 4. The glow starts
                    // player.width above the player's centre, and any part above the play area is
                    // cut off.
                    GameCanvas.drawRegion(hud_g, 25, GameCanvas.viewX + GameCanvas.player.posX - 8, glowTop + GameCanvas.viewY, (3 - GameCanvas.chargeLevel % 4) * 16, 0, 16, glowHeight);
                }
            }
            
            if(GameCanvas.debugMode)
            {
                hud_g.setColor(255, 0, 0);
                hud_g.setClip(0, 0, 176, 208);
                hud_g.clipRect(0, 0, 176, 208);
                
                // Prints the frame time and debugMarker.
                hud_g.drawString("" + GameCanvas.frameDeltaMs, 20, 50, 0);
                hud_g.drawString("" + debugMarker, 20, 65, 0);
            }
            
            if(GameCanvas.showHint)
            {
                // Hints are shown two lines per box. Five lines give three boxes, the last holding
                // one line, and each box gets hintHeight / 3 of scroll.
                int pairs = (stageHints[GameCanvas.levelId].length + 1) / 2;
                int share = GameCanvas.hintHeight / pairs;
                
                // Each time hintScroll is back to 0 or more, one pair's share is spent and the
                // next pair is painted into hintImage. hintScroll grows by scrollSpeed per frame,
                // so pairs change about every share / scrollSpeed frames.
                if((GameCanvas.hintScroll >= 0) && (GameCanvas.hintLine < stageHints[GameCanvas.levelId].length))
                {
                    // generate background
                    GameCanvas.hintScroll -= share;
                    
                    Graphics hint = GameCanvas.hintImage.getGraphics();
                    hint.setColor(0, 0, 0);
                    hint.setClip(0, 0, 176, 208);
                    hint.clipRect(0, 0, GameCanvas.hintImage.getWidth(), GameCanvas.hintImage.getHeight());
                    hint.fillRect(0, 0, GameCanvas.hintImage.getWidth(), GameCanvas.hintImage.getHeight());
                    GameCanvas.drawRegion(hint, 47, 5, 2, 0, 18 * hintPortrait, 26, 18);
                    GameCanvas.drawText(hint, stageHints[GameCanvas.levelId][GameCanvas.hintLine], 35, 0, 1);
                    
                    if((GameCanvas.hintLine + 1) < stageHints[GameCanvas.levelId].length)
                        GameCanvas.drawText(hint, stageHints[GameCanvas.levelId][GameCanvas.hintLine + 1], 35, 12, 1);
                    
                    GameCanvas.hintLine += 2;
                }
                
                hud_g.setClip(0, 0, 176, 208);
                hud_g.clipRect(GameCanvas.viewX, GameCanvas.viewY, 160, 160);
                // The hint image is copied 40 pixels below the top of the play area and clipped to
                // it.
                GameCanvas.drawImageRegion(hud_g, GameCanvas.hintImage, GameCanvas.viewX, GameCanvas.viewY + 40, 0, 0, 160, 160);
                GameCanvas.hintScroll += GameCanvas.scrollSpeed;
            }
            
            if(GameCanvas.showStageTitle)
            {
                // levelInfo[levelId][0] is the digit, drawn from 9-pixel cells (value 3 reads
                // source x 18). A value of 1 or 2 in [1] adds a suffix cell; the score table
                // writes these cases as A and B.
                int subStage = GameCanvas.levelInfo[GameCanvas.levelId][1];
                int titleWidth = 53;
                
                if(subStage != 0)
                    titleWidth += 14;
                
                // Centres the title: 53 pixels wide, or 67 with a suffix, gives x 53 or 46. The
                // digit follows 44 pixels on, and the suffix 9 pixels after that.
                int x = (160 - titleWidth) / 2;
                int y = GameCanvas.viewY + 80;
                
                GameCanvas.drawRegion(hud_g, 64, GameCanvas.viewX + 44, y - 16, 86+128, 0, 71, 13);
                GameCanvas.drawRegion(hud_g, 64, GameCanvas.viewX + x, y, 83, 0, 35, 13);
                
                x += 44;
                
                GameCanvas.drawRegion(hud_g, 64, GameCanvas.viewX + x, y, 0 + 9 * ((GameCanvas.levelInfo[GameCanvas.levelId][0]) - 1), 0, 9, 13);
                
                x += 9;
                
                if(subStage != 0)
                {
                    if(subStage == 1)
                    {
                        GameCanvas.drawRegion(hud_g, 64, GameCanvas.viewX + x, y, 54, 0, 14, 13);
                    }
                    else
                    {
                        GameCanvas.drawRegion(hud_g, 64, GameCanvas.viewX + x, y, 68, 0, 15, 13);
                    }
                }
            }
            
            // freezeFrames 2 draws two frames into offscreenImage: the first drops it to 1, and
            // the second switches to gameState 6 and clears it.
            if(GameCanvas.freezeFrames == 1)
            {
                GameCanvas.gameState = 6;
                GameCanvas.freezeFrames = 0;
            }
            else if(GameCanvas.freezeFrames == 2)
            {
                GameCanvas.freezeFrames = 1;
            }
            
            GameCanvas.drawRegion(hud_g, 66, 166, 201, 0, 0, 10, 6);
            
            if(GameCanvas.pauseMenu > 0)
            {
                // The pause menu is drawn onto the same target and handles the keys in place of
                // play.
                drawPauseMenu(hud_g);
                GameCanvas.drawRegion(hud_g, 66, 166, 201, 0, 0, 9, 6);
            }
            break;
        }
        
        case 3:
            hud_g.setClip(0, 0, 176, 208);
            hud_g.clipRect(0, 0, 176, 208);
            hud_g.setColor(255, 255, 255);
            // Error screen: a white background with errorMessage and debugText, where set, in the
            // top rows of the play area.
            hud_g.fillRect(0, 0, 176, 208);
            hud_g.setColor(0, 0, 0);
            
            if(GameCanvas.errorMessage != null)
                hud_g.drawString(GameCanvas.errorMessage, 0, GameCanvas.viewY, 0);
            
            if(GameCanvas.debugText != null)
                hud_g.drawString(GameCanvas.debugText, 0, GameCanvas.viewY + 20, 0);
            break;
            
        case 5:
            switch(GameCanvas.nextState)
            {
            case 0:
            {
                gameStarted = false;
                // Main menu: the full-screen image 37 with two arrows and the centred label of the
                // entry under menuCursor.
                GameCanvas.drawRegion(hud_g, 37, 0, 0, 0, 0, 176, 208);
                
                // arrowPhase runs 0..10, moving each arrow outward by up to 5 pixels before it
                // snaps back.
                GameCanvas.drawRegion(hud_g, 13, 43 - GameCanvas.arrowPhase / 2, 168, 0, 0, 7, 11);
                GameCanvas.drawRegion(hud_g, 13, 126 + GameCanvas.arrowPhase / 2, 168, 7, 0, 7, 11);
                GameCanvas.arrowPhase++;
                
                if(GameCanvas.arrowPhase > 10)
                    GameCanvas.arrowPhase = 0;
                
                // selectBlink is set to 4 on each move, and for those frames image 16 replaces the
                // label.
                if(GameCanvas.selectBlink > 0)
                {
                    GameCanvas.drawRegion(hud_g, 16, 63, 168, 0, 0, 50, 12);
                    GameCanvas.selectBlink--;
                }
                else
                {
                    int labelWidth = 0, labelX = 0;
                    
                    // Source x and width of each entry's label. Cursor values above 6 leave the
                    // width at 0.
                    switch(GameCanvas.menuCursor)
                    {
                    case 0:
                        labelX = 387;
                        labelWidth = 33;
                        break;

                    case 1:
                        labelX = 38;
                        labelWidth = 42;
                        break;

                    case 2:
                        labelX = 632;
                        labelWidth = 37;
                        break;

                    case 3:
                        labelX = 582;
                        labelWidth = 50;
                        break;

                    case 4:
                        labelX = 420;
                        labelWidth = 46;
                        break;

                    case 5:
                        labelX = 466;
                        labelWidth = 41;
                        break;
                        
                    case 6:
                        labelX = 151;
                        labelWidth = 52;
                        break;

                    default:
                        break;
                    }
                    
                    // Labels are centred on the 176-pixel screen.
                    GameCanvas.drawRegion(hud_g, 43, (176 - labelWidth) / 2, 168, labelX, 0, labelWidth, 11);
                }
                
                // Keys count only once menuKeyDelay has run down; it keeps dropping below 0
                // afterwards.
                if(menuKeyDelay <= 0)
                {
                    if((GameCanvas.keysPressed & GameCanvas.rightKeys[GameCanvas.keySet]) != 0)
                    {
                        GameCanvas.menuCursor++;
                        GameCanvas.selectBlink = 4;
                        // The cursor wraps within 0..mainMenuSize - 1.
                        if(GameCanvas.menuCursor == GameCanvas.mainMenuSize)
                            GameCanvas.menuCursor = 0;
                    }
                    else if((GameCanvas.keysPressed & GameCanvas.leftKeys[GameCanvas.keySet]) != 0)
                    {
                        GameCanvas.menuCursor--;
                        if(GameCanvas.menuCursor < 0)
                            GameCanvas.menuCursor = GameCanvas.mainMenuSize - 1;
                        
                        GameCanvas.selectBlink = 4;
                    }
                    else if(GameCanvas.keysPressed != 0)
                    {
                        // Any other key enters the target state for the entry, and the branches
                        // below prepare that state.
                        GameCanvas.nextState = GameCanvas.mainMenuTargets[GameCanvas.menuCursor];
                        GameCanvas.selectBlink = 0;
                        GameCanvas.menuCursor = 0;
                        
                        if(GameCanvas.nextState == 1)
                        {
                            // menuCursor 1 carries into play, where the pause menu reads it.
                            GameCanvas.menuCursor = 1;
                        }
                        else if(GameCanvas.nextState == 4)
                        {
                            // The table starts its slide from frame 0 with no row blinking.
                            scoreTableFrame = 0;
                            scoreRow = -1;
                        }
                        else if(GameCanvas.nextState == 11)
                        {
                            // The device menu opens on the current platformKind.
                            menuSelection = GameCanvas.platformKind;
                            menuFrame = 0;
                        }
                        else if(GameCanvas.nextState == 2)
                        {
                            // Options menu
                            menuFrame = 0;
                            editedSoundDisabled = GameCanvas.soundDisabled;
                            editedAutofire = GameCanvas.autofire;
                            menuSelection = 0;
                        }
                        else if(GameCanvas.nextState == -1)
                        {
                            // Exit
                            GameCanvas.gameState = 2;
                        }
                        else if(GameCanvas.nextState == 3)
                        {
                            // About
                            aboutFrame = 0;
                        }
                    }
                }
                
                menuKeyDelay--;
                GameCanvas.drawRegion(hud_g, 66, 166, 201, 0, 0, 9, 6);
                break;
            }
            
            case 1:
                // Level 4 uses plane type 0, and the other levels use type 1.
                if(GameCanvas.levelId == 4)
                    GameCanvas.planeType = 0;
                else
                    GameCanvas.planeType = 1;
                
                // The first entry after the main menu starts a new game; later entries load the
                // next level. Both wait in nextState 5 until loading is done.
                if(!gameStarted)
                {
                    gameStarted = true;
                    // Both branches go to nextState 5. A fresh game sets levelLoadPending but not
                    // levelLoading, so nextState 5 starts play as soon as levelLoading is clear.
                    GameCanvas.nextState = 5;
                    GameCanvas.levelLoadPending = true;
                    // A fresh game starts from level 0 with 3 lives, 1 bomb, and zero score, rank
                    // points, medals and bonus count.
                    GameCanvas.lives = 3;
                    GameCanvas.bombCount = 1;
                    GameCanvas.rankPoints = 0;
                    GameCanvas.medals = 0;
                    GameCanvas.bonusCount = 0;
                    GameCanvas.score = 0;
                    GameCanvas.loadProgress = 0;
                    GameCanvas.levelId = 0;
                }
                else
                {
                    GameCanvas.nextState = 5;
                    GameCanvas.loadProgress = 0;
                    GameCanvas.levelLoadPending = true;
                    GameCanvas.levelLoading = true;
                    System.gc();
                }
                
                GameCanvas.drawRegion(hud_g, 66, 166, 201, 0, 0, 10, 6);
                break;
                
            case 2:
            {
                if(comboTimer > 0)
                    comboTimer--;
                
                // After a cheat toggle comboTimer is 10, and each frame decrements it first, so
                // the values 9, 7, 5, 3 and 1 give five black frames between normal ones. Those
                // frames end the case early, skipping keys and menuFrame.
                if((comboTimer % 2) == 1)
                {
                    hud_g.setColor(0, 0, 0);
                    hud_g.setClip(0, 0, 176, 208);
                    hud_g.clipRect(0, 0, 176, 208);
                    hud_g.fillRect(0, 0, 176, 208);
                    break;
                }
                
                if(menuFrame == 0)
                {
                    comboCount = 0;
                    comboTime = 0L;
                    comboTimer = 0;
                }
                
                // Each combo key must match the next comboMasks entry. Other keys do not advance
                // the count and do not reset it by themselves.
                if((GameCanvas.keysPressed & comboMasks[comboCount]) != 0)
                {
                    comboCount++;
                    comboTime = System.currentTimeMillis();
                }
                else if((System.currentTimeMillis() - comboTime) > 1000)
                {
                    comboCount = 0;
                }
                
                if(comboCount == 4)
                {
                    GameCanvas.cheatMode = !GameCanvas.cheatMode;
                    comboCount = 0;
                    comboTimer = 10;
                }
                
                if(menuFrame == 0)
                    drawOptions(offscreenImage.getGraphics());
                
                GameCanvas.drawImageRegion(hud_g, offscreenImage, 0, 0, 0, 0, 176, 208);
                
                if(editedAutofire)
                {
                    // Two streaks start from y 12 and 28, shifted down by 15 - streakPhase % 16;
                    // streakPhase 18 puts them at 25 and 41.
                    for(int streakY = 12; streakY < (44); streakY += 16)
                    {
                        GameCanvas.drawRegion(hud_g, 22, 130, streakY + (15 - streakPhase % 16), 0, 0, 2, 6);
                        GameCanvas.drawRegion(hud_g, 22, 132, streakY + (15 - streakPhase % 16), 0, 0, 2, 6);
                    }
                    
                    streakPhase += 6;
                }
                
                GameCanvas.drawRegion(hud_g, 6, 116, 60, 96, 32, 32, 32);
                
                int previousSelection = menuSelection;
                
                if((GameCanvas.keysPressed & (GameCanvas.leftKeys[GameCanvas.keySet] | GameCanvas.rightKeys[GameCanvas.keySet])) != 0)
                {
                    // Left or right flips bit 0, so 0 and 1, 2 and 3, and 4 and 5 swap, moving
                    // within a row.
                    menuSelection ^= 1;
                }
                else if((GameCanvas.keysPressed & GameCanvas.upKeys[GameCanvas.keySet]) != 0)
                {
                    // Up from the buttons goes to the sound cell matching the current value,
                    // and from there to the matching autofire cell; from the autofire row it does
                    // nothing. Down goes from the autofire row to the matching sound cell,
                    // and from 2 to 0 or 3 to 1.
                    if(menuSelection < 4)
                    {
                        if(menuSelection < 2)
                        {
                            if(editedSoundDisabled)
                                menuSelection = 3;
                            else
                                menuSelection = 2;
                        }
                        else
                        {
                            if(editedAutofire)
                            {
                                menuSelection = 4;
                            }
                            else
                            {
                                menuSelection = 5;
                            }
                        }
                    }
                }
                else if((GameCanvas.keysPressed & GameCanvas.downKeys[GameCanvas.keySet]) != 0)
                {
                    if(menuSelection > 1)
                    {
                        if(menuSelection > 3)
                        {
                            if(editedSoundDisabled)
                                menuSelection = 3;
                            else
                                menuSelection = 2;
                        }
                        else
                        {
                            menuSelection -= 2;
                        }
                    }
                }
                else if(GameCanvas.keysPressed != 0)
                {
                    // Confirming acts only on the buttons. Button 0 writes the edited values back
                    // and saves, button 1 leaves them unapplied, and both return to the main menu.
                    switch(menuSelection)
                    {
                    case 0:
                        GameCanvas.nextState = 0;
                        menuKeyDelay = 1;
                        GameCanvas.menuCursor = 0;
                        GameCanvas.autofire = editedAutofire;
                        GameCanvas.soundDisabled = editedSoundDisabled;
                        saveScores();
                        break;
                        
                    case 1:
                        GameCanvas.nextState = 0;
                        GameCanvas.menuCursor = 0;
                        menuKeyDelay = 1;
                        break;
                        
                    default:
                        break;
                    }
                }
                
                // Landing on a value cell selects that value, so moving the pointer is what edits
                // the setting.
                switch(menuSelection)
                {
                case 2:
                    editedSoundDisabled = false;
                    break;
                
                case 3:
                    editedSoundDisabled = true;
                    break;
                    
                case 4:
                    editedAutofire = true;
                    break;
                
                case 5:
                    editedAutofire = false;
                    break;
                    
                default:
                    break;
                }
                
                if(previousSelection != menuSelection)
                    drawOptions(offscreenImage.getGraphics());
                
                menuFrame++;
                break;
            }
                
            case 3:
            {
                int top = 0;
                
                if(aboutFrame == 0)
                {
                    // The background is painted once into offscreenImage, and the text is drawn
                    // over a copy of it every frame.
                    Graphics background = offscreenImage.getGraphics();
                    drawBackground(background);
                    stateTime = System.currentTimeMillis();
                }
                
                if((System.currentTimeMillis() - stateTime) < 5000)
                {
                    GameCanvas.drawImageRegion(hud_g, offscreenImage, 0, 0, 0, 0, 176, 208);
                    
                    // Centres the block with 24 pixels held back: seven lines give (208 - 84 - 24)
                    // / 2 = 50.
                    top = (208 - (aboutText.length * 12) - 24) / 2;
                    
                    for(int line = 0; line < aboutText.length; line++)
                        GameCanvas.drawText(hud_g, aboutText[line], (176 - textWidth(aboutText[line])) / 2, top + line * 12, 1);
                }
                else
                {
                    GameCanvas.drawImageRegion(hud_g, offscreenImage, 0, 0, 0, 0, 176, 208);
                    
                    // Credits scroll one pixel per frame. The first slot shows line aboutFrame / 12
                    // - 15, shifted up by aboutFrame % 12. Negative indexes stay blank and the list
                    // repeats modulo its length. aboutFrame keeps counting from the about text, so
                    // the starting line depends on how many frames that took.
                    int creditLine = aboutFrame / 12 - 15;
                    
                    for(int line = 0; line < 15; line++)
                    {
                        if(creditLine >= 0)
                        {
                            creditLine %= creditsText.length;
                            
                            GameCanvas.drawText(hud_g, creditsText[creditLine], (176 - textWidth(creditsText[creditLine])) / 2, 12 + line * 12 + (11 - aboutFrame % 12), 1);
                        }
                        
                        creditLine++;
                    }
                }
                
                // Any key returns to the main menu from either phase.
                if(GameCanvas.keysPressed != 0)
                {
                    GameCanvas.menuCursor = 0;
                    GameCanvas.nextState = 0;
                    menuKeyDelay = 3;
                }
                
                aboutFrame++;
                GameCanvas.drawRegion(hud_g, 66, 166, 201, 0, 0, 10, 6);
                break;
            }
            
            case 4:
            {
                if(scoreTableFrame == 0)
                {
                    Graphics background = offscreenImage.getGraphics();
                    drawBackground(background);
                }
                
                GameCanvas.drawImageRegion(hud_g, offscreenImage, 0, 0, 0, 0, 176, 208);
                
                // The title slides up 2 pixels per frame from y 176 and stops at 16 on frame 80.
                int y = 16 + (160 - (scoreTableFrame * 2));
                
                if(y < 16)
                    y = 16;
                
                GameCanvas.drawRegion(hud_g, 64, 49, y, 332, 0, 78, 13);
                
                y += 22;
                int row = 0;
                
                // Rows follow 20 pixels apart while they stay above y 188, so they appear one by
                // one as the title rises. On frame 40 the title is at 96 and the rows sit at 118,
                // 138, 158 and 178.
                while((row < 8) && (y < (188)))
                {
                    GameCanvas.drawRegion(hud_g, 47, 14, y - 4, 0, 18 * GameCanvas.highScorePlanes[row], 26, 18);
                    String scoreText = "";
                    int remaining = GameCanvas.highScores[row];
                    
                    for(int digit = 0; digit < 5; digit++)
                    {
                        scoreText = remaining % 10 + scoreText;
                        remaining /= 10;
                    }
                    
                    // Row scoreRow is hidden on odd frames. With scoreRow -1, no row blinks.
                    if(((row == scoreRow) && ((scoreTableFrame % 2) == 0)) || (row != scoreRow))
                    {
                        // The level label is lv plus the stage digit, followed by A or B when
                        // levelInfo's second value is 1 or 2.
                        String levelText = "lv" + GameCanvas.levelInfo[GameCanvas.highScoreLevels[row]][0];
                        
                        if(GameCanvas.levelInfo[GameCanvas.highScoreLevels[row]][1] == 1)
                            levelText += "A";
                        else if(GameCanvas.levelInfo[GameCanvas.highScoreLevels[row]][1] == 2)
                            levelText += "B";
                        
                        GameCanvas.drawText(hud_g, "" + GameCanvas.highScoreNames[row], 47, y, 1);
                        GameCanvas.drawText(hud_g, levelText, 87, y, 1);
                        GameCanvas.drawText(hud_g, scoreText, 127, y, 1);
                    }
                    
                    y += 20;
                    row++;
                }
                
                scoreTableFrame++;
                
                if(GameCanvas.keysPressed != 0)
                {
                    GameCanvas.nextState = 0;
                    menuKeyDelay = 3;
                    GameCanvas.menuCursor = 0;
                    
                    if(gameStarted)
                        GameCanvas.playSound(9);
                }
                
                GameCanvas.drawRegion(hud_g, 66, 166, 201, 0, 0, 10, 6);
                break;
            }
            
            case 5:
                // Waits until loading clears levelLoading, then starts play with a full HUD redraw.
                if(!GameCanvas.levelLoading)
                {
                    GameCanvas.gameState = 1;
                    GameCanvas.hudDirty = true;
                }
                break;
            
            case 6:
                GameCanvas.nextState = 7;
                // Runs for a single frame: plays sound 1, counts the clear and moves to the
                // results screen.
                GameCanvas.playSound(1);
                stageClearCount++;
                GameCanvas.drawRegion(hud_g, 66, 166, 201, 0, 0, 10, 6);
                break;
                
            case 7:
            {
                // Stage completed
                drawBackground(hud_g);
                
                GameCanvas.drawText(hud_g, "Stage clear!", (176 - textWidth("Stage clear!")) / 2, 16, 1);
                GameCanvas.drawText(hud_g, "Congratulations!", (176 - textWidth("Congratulations!")) / 2, 30, 1);
                GameCanvas.drawText(hud_g, "* Shot Down:", 16, 58, 1);
                
                String shotText = "" + GameCanvas.enemiesShot;
                // Values are right-aligned to x 160 using textWidth.
                GameCanvas.drawText(hud_g, shotText, 160 - textWidth(shotText), 58, 1);
                
                int y = 58 + 14; 
                
                // The kill rate shows only when enemiesTotal is positive. 30 shot out of 40 shows
                // 75%, and integer division truncates 2 out of 3 to 66%.
                if(GameCanvas.enemiesTotal > 0)
                {
                    GameCanvas.drawText(hud_g, "* Kill Rate:", 16, 72, 1);
                    
                    String rateText;
                    
                    if(GameCanvas.enemiesTotal == 0)
                        rateText = "0%";
                    else
                        rateText = ((100 * GameCanvas.enemiesShot) / GameCanvas.enemiesTotal) + "%";
                    
                    GameCanvas.drawText(hud_g, rateText, 160 - textWidth(rateText), 72, 1);
                    y += 14;
                }
                
                GameCanvas.drawText(hud_g, "* Score:", 16, y, 1);
                String text = "" + GameCanvas.score;
                GameCanvas.drawText(hud_g, text, 160 - textWidth(text), y, 1);
                
                y += 14;
                GameCanvas.drawText(hud_g, "* Rank:", 16, y, 1);
                int rank;
                
                if(GameCanvas.rankPoints < 25)
                    rank = 0;
                else if(GameCanvas.rankPoints < 50)
                    rank = 1;
                else if(GameCanvas.rankPoints < 75)
                    rank = 2;
                else if(GameCanvas.rankPoints < 100)
                    rank = 3;
                else
                    rank = 4;
                
                text = rankNames[rank];
                GameCanvas.drawText(hud_g, text, 160 - textWidth(text), y, 1);
                
                y += 14;
                GameCanvas.drawText(hud_g, "* Medals:", 16, y, 1);
                text = "" + GameCanvas.medals;
                GameCanvas.drawText(hud_g, text, 160 - textWidth(text), y, 1);
                
                y += 16;
                
                int shown;
                
                // Up to 48 medal icons, 12 per row at 12-pixel spacing with rows 17 pixels apart;
                // medal 13 sits at column 1, row 1.
                if((shown = GameCanvas.medals) > 48) 
                    shown = 48;
                
                for(int medal = 0; medal < shown; medal++)
                {
                    GameCanvas.drawRegion(hud_g, 17, 14 + (medal % 12) * 12, y + (medal / 12) * 17, 128, 0, 16, 16);
                }
                
                if(GameCanvas.keysPressed != 0)
                {
                    // Levels from 5 go to the ending. The rest either return through nextState 1
                    // or reload at once.
                    if(GameCanvas.levelId < 5)
                    {
                        if((GameCanvas.levelId == 2) || (GameCanvas.levelId == 4) || (GameCanvas.levelId == 5) || (GameCanvas.levelId == 7) || (GameCanvas.levelId == 9))
                        {
                            GameCanvas.nextState = 1;
                        }
                        else
                        {
                            // Reloads at once: nextState 5 shows nothing until levelLoading
                            // clears.
                            GameCanvas.nextState = 5;
                            GameCanvas.loadProgress = 0;
                            GameCanvas.levelLoadPending = true;
                            GameCanvas.levelLoading = true;
                            System.gc();
                        }
                    }
                    else
                    {
                        GameCanvas.nextState = 9;
                        endingScroll = 0;
                        endingFirstLine = 0;
                        endingFrame = 0;
                    }
                }
                
                GameCanvas.drawRegion(hud_g, 66, 166, 201, 0, 0, 10, 6);
                break;
            }
                
            case 8:
            {
                // Name entry
                if(scoreTableFrame == 0)
                {
                    // The static parts are painted only on the first frame and left on screen;
                    // later frames repaint only the name line.
                    drawBackground(hud_g);
                    GameCanvas.drawRegion(hud_g, 64, 49, 16, 332, 0, 78, 13);
                    
                    GameCanvas.drawText(hud_g, "Congratulations!", (176 - textWidth("Congratulations!")) / 2, 61, 1);
                    GameCanvas.drawText(hud_g, "Your score is in the", (176 - textWidth("Your score is in the")) / 2, 76, 1);
                    
                    // Ordinal suffix: 1st, 2nd, 3rd, otherwise th. scoreRow is 0..7 here, so 11th
                    // to 13th never arise.
                    String place = scoreRow + 1 + "";
                    
                    switch(scoreRow + 1)
                    {
                    case 1:
                        place += "st";
                        break;
                    
                    case 2:
                        place += "nd";
                        break;
                    
                    case 3:
                        place += "rd";
                        break;
                    
                    default:
                        place += "th";
                        break;
                    }
                    
                    GameCanvas.drawText(hud_g, place, (176 - textWidth(place)) / 2, 91, 1);
                    GameCanvas.drawText(hud_g, "position!", (176 - textWidth("position!")) / 2, 106, 1);
                    GameCanvas.drawRegion(hud_g, 47, 77, 121, 0, 18 * GameCanvas.planeType, 26, 18);
                }
                
                // Redraw the background tiles behind the name
                for(int column = 9; column < (9 + 7); column++)
                {
                    for(int row = 19; row < (21); row++)
                        GameCanvas.drawRegion(hud_g, 29, column * 8, row * 8, 8 * tileMap[row * 22 + column], 0, 8, 8);
                }
                
                GameCanvas.drawText(hud_g, "Your name:", (176 - textWidth("Your name:")) / 2, 144, 1);
                
                // Name line: a star at x 60, the letters at 76, 84 and 92, and a closing star at
                // 108.
                int x = 60;
                
                GameCanvas.drawText(hud_g, "* ", x, 156, 1);
                GameCanvas.drawText(hud_g, " ", x + 8, 156, 1);
                x += 16;
                
                // render name
                String name = new String(playerName, 0, playerName.length);
                
                for(int letter = 0; letter < 3; letter++)
                {
                    // The letter under nameCursor is hidden on frames 4..7 of every 8.
                    if((letter != nameCursor) || ((scoreTableFrame % 8) < 4))
                        GameCanvas.drawText(hud_g, name.substring(letter, letter + 1), x, 156, 1);
                    
                    x += 8;
                }
                
                GameCanvas.drawText(hud_g, " ", x, 156, 1);
                GameCanvas.drawText(hud_g, "*", x + 8, 156, 1);
                
                // Left and right move the cursor within 0..2 without wrapping, while up and down
                // cycle the letter through A..Z.
                if((GameCanvas.keysPressed & GameCanvas.leftKeys[GameCanvas.keySet]) != 0)
                {
                    if(nameCursor > 0)
                        nameCursor--;
                }
                else if(((GameCanvas.keysPressed & GameCanvas.rightKeys[GameCanvas.keySet]) != 0) && (nameCursor < 2))
                {
                    nameCursor++;
                }
                else if((GameCanvas.keysPressed & GameCanvas.upKeys[GameCanvas.keySet]) != 0)
                {
                    if(playerName[nameCursor] == 'Z')
                        playerName[nameCursor] = 'A';
                    else
                        playerName[nameCursor]++;
                }
                else if((GameCanvas.keysPressed & GameCanvas.downKeys[GameCanvas.keySet]) != 0)
                {
                    if(playerName[nameCursor] == 'A')
                        playerName[nameCursor] = 'Z';
                    else
                        playerName[nameCursor]--;
                }
                else if(GameCanvas.keysPressed != 0)
                {
                    // Any other key confirms the letter; after the third, scores are saved and the
                    // table is shown. scoreTableFrame -1 becomes 0 below, so the table starts its
                    // animation fresh.
                    nameCursor++;
                    
                    if(nameCursor == 3)
                    {
                        saveScores();
                        GameCanvas.nextState = 4;
                        scoreTableFrame = -1;
                    }
                }
                
                // Written every frame, so the table row holds the edited name whenever name entry
                // ends.
                GameCanvas.highScoreNames[scoreRow] = new String(playerName);
                
                scoreTableFrame++;
                break;
            }
                
            case 9:
                // Ending
                if(endingScroll >= 0)
                {
                    hud_g.setColor(0, 0, 0);
                    hud_g.setClip(0, 0, 176, 208);
                    hud_g.clipRect(0, 0, 176, 208);
                    hud_g.fillRect(0, 0, 176, 208);
                    
                    GameCanvas.drawRegion(hud_g, 2, 20, endingFrame * 2 - 32, 128, 0, 32, 32);
                    GameCanvas.drawRegion(hud_g, 2, 124, 208 - endingFrame * 2, 0, 0, 32, 32);
                    
                    endingFrame++;
                    int line = endingFirstLine;
                    
                    int y = -(endingScroll % 12);
                    
                    while((y < 208) && (line < endingText.length))
                    {
                        GameCanvas.drawText(hud_g, endingText[line], (176 - textWidth(endingText[line])) / 2, y, 1);
                        
                        y += 12;
                        line++;
                    }
                    
                    // Once the last line fits on screen, endingScroll -1 stops the scroll and starts
                    // a 5-second timer; the screen is no longer repainted here after that.
                    if(line == endingText.length)
                    {
                        endingScroll = -1;
                        stateTime = System.currentTimeMillis();
                    }
                    else
                    {
                        endingScroll++;
                        if((endingScroll % 12) == 0)
                            endingFirstLine++;
                    }
                }
                
                // Leaves on a key once more than 10 pixels have scrolled or the scroll has
                // stopped, or by itself 5 s after it stopped. transitionTime 10000 makes gameState
                // 7 skip its white square and go straight to the high-score check, which records
                // level 4.
                if(((GameCanvas.keysPressed != 0) && ((endingScroll > 10) || (endingScroll == -1))) || ((endingScroll == -1) && ((System.currentTimeMillis() - stateTime) > 5000)))
                {
                    GameCanvas.transitionTime = 10000;
                    GameCanvas.gameState = 7;
                    GameCanvas.levelId = 4;
                }
                break;
                
            case 10:
            {
                drawBackground(hud_g);
                
                GameCanvas.drawRegion(hud_g, 64, 59, 9, 410, 0, 58, 13);
                
                int textLine;
                
                // platformKind 0 shows controlsTextB, 4 shows controlsTextC, and any other value
                // shows controlsTextA, matching the keySet choice made in the device menu.
                if(GameCanvas.platformKind == 0)
                {
                    for(int line = 0; line < (controlsTextB.length); line++)
                        GameCanvas.drawText(hud_g, controlsTextB[line], (176 - textWidth(controlsTextB[line])) / 2, 19 + 10 + line * 12, 1);
                }
                else if(GameCanvas.platformKind == 4)
                {
                    for(int line = 0; line < (controlsTextC.length); line++)
                        GameCanvas.drawText(hud_g, controlsTextC[line], (176 - textWidth(controlsTextC[line])) / 2, 19 + 10 + line * 12, 1);
                }
                else
                {
                    for(textLine = 0; textLine < (controlsTextA.length); textLine++)
                        GameCanvas.drawText(hud_g, controlsTextA[textLine], (176 - textWidth(controlsTextA[textLine])) / 2, 19 + 10 + textLine * 12, 1);
                }
                
                if(GameCanvas.keysPressed != 0)
                {
                    GameCanvas.nextState = 0;
                    menuKeyDelay = 3;
                }
                
                GameCanvas.drawRegion(hud_g, 66, 166, 201, 0, 0, 10, 6);
                break;
            }
            
            case 11:
            {
                if(menuFrame == 0)
                {
                    menuSelection = GameCanvas.platformKind;
                    drawDeviceMenu(offscreenImage.getGraphics());
                }
                
                GameCanvas.drawImageRegion(hud_g, offscreenImage, 0, 0, 0, 0, 176, 208);
                
                int previousSelection = menuSelection;
                
                if((GameCanvas.keysPressed & GameCanvas.upKeys[GameCanvas.keySet]) != 0)
                {
                    menuSelection--;
                    
                    // The list wraps: up from 0 gives 5, and down from 5 gives 0.
                    if(menuSelection < 0)
                        menuSelection = 5;
                }
                else if((GameCanvas.keysPressed & GameCanvas.downKeys[GameCanvas.keySet]) != 0)
                {
                    menuSelection++;
                    
                    if(menuSelection > 5)
                        menuSelection = 0;
                }
                else if((GameCanvas.keysPressed & 0x101030L) != 0)
                {
                    // On first setup go on to the sound choice, state 21; otherwise back to
                    // the main menu.
                    if(!GameCanvas.firstSetup)
                    {
                        GameCanvas.nextState = 0;
                        GameCanvas.gameState = 5;
                    }
                    else
                    {
                        GameCanvas.gameState = 21;
                    }
                    
                    // Entries 0..4 set the profile directly; entry 5 asks detectPlatform.
                    if(menuSelection != 5)
                    {
                        GameCanvas.platformKind = menuSelection;
                    }
                    else
                    {
                        GameCanvas.detectPlatform();
                    }
                    
                    // Saved before keySet is chosen; keySet is not part of the record.
                    saveScores();
                    
                    // platformKind 0 uses keySet 0, 4 uses keySet 2, and the rest use keySet 1.
                    if(GameCanvas.platformKind == 0)
                        GameCanvas.keySet = 0;
                    else if(GameCanvas.platformKind == 4)
                        GameCanvas.keySet = 2;
                    else
                        GameCanvas.keySet = 1;
                    
                    // State 21 plays sound 9 on confirm only when noSavedScores is clear, and this
                    // clears it before that screen is reached.
                    if(GameCanvas.noSavedScores)
                    {
                        GameCanvas.noSavedScores = false;
                    }
                    
                    menuKeyDelay = 3;
                }
                
                if(previousSelection != menuSelection)
                    drawDeviceMenu(offscreenImage.getGraphics());
                
                menuFrame++;
                GameCanvas.drawRegion(hud_g, 66, 166, 201, 0, 0, 10, 6);
                break;
            }
            
            default:
                break;
            }
            
            GameCanvas.drawRegion(hud_g, 66, 166, 201, 0, 0, 10, 6);
            break;
            
        case 6:
            // Shows the frozen play frame from offscreenImage under the pause menu, whose keys can
            // return to play or leave it.
            GameCanvas.drawImageRegion(hud_g, offscreenImage, 0, 0, 0, 0, 176, 208);
            drawPauseMenu(hud_g);
            GameCanvas.drawRegion(hud_g, 66, 166, 201, 0, 0, 9, 6);
            break;
        
        case 7:
        {
            // The square is drawn while transitionTime is at most 60, and once it passes 30 a held
            // key skips the rest. half is 2 * transitionTime and stops growing at 80, which is
            // transitionTime 40; at 20 the square is 80x80, 40 pixels in from the play area's
            // corner.
            if((GameCanvas.transitionTime <= 60) && ((GameCanvas.keysPressed == 0) || (GameCanvas.transitionTime <= 30)))
            {
                // White square growing from the centre of the play area
                int half = GameCanvas.transitionTime * 2;
                
                if(half <= 80)
                {
                    hud_g.setColor(255, 255, 255);
                    hud_g.setClip(0, 0, 176, 208);
                    hud_g.clipRect(GameCanvas.viewX + 80 - half, 80 - half + GameCanvas.viewY, half * 2, half * 2);
                    hud_g.fillRect(GameCanvas.viewX + 80 - half, 80 - half + GameCanvas.viewY, half * 2, half * 2);
                    GameCanvas.drawRegion(hud_g, 64, 57, GameCanvas.viewY + 80 - 6, 118, 0, 61, 13);
                }
            }
            else
            {
                // Insert the score into the high score table
                int score = GameCanvas.score;
                GameCanvas.gameState = 5;
                
                int row;
                
                // Finds the first row this score beats, so ties go below the existing entry. With
                // rows 5000, 4000, 3000, a score of 4000 lands in row 2.
                for(row = 0; (row < 8) && (score <= GameCanvas.highScores[row]); row++)
                    ;
                
                if(row < 8)
                {
                    GameCanvas.nextState = 8;
                    scoreRow = row;
                    
                    // Rows row..6 move down one and row 7 is dropped. The row itself keeps its old
                    // values until overwritten, so the new entry starts with the displaced name.
                    for(int shifted = 6; shifted >= row; shifted--)
                    {
                        GameCanvas.highScoreNames[shifted + 1] = GameCanvas.highScoreNames[shifted];
                        GameCanvas.highScoreLevels[shifted + 1] = GameCanvas.highScoreLevels[shifted];
                        GameCanvas.highScorePlanes[shifted + 1] = GameCanvas.highScorePlanes[shifted];
                        GameCanvas.highScores[shifted + 1] = GameCanvas.highScores[shifted];
                    }
                    
                    GameCanvas.highScoreNames[row] = new String(GameCanvas.highScoreNames[row]);
                    GameCanvas.highScorePlanes[row] = GameCanvas.planeType;
                    GameCanvas.highScores[row] = score;
                    GameCanvas.highScoreLevels[row] = GameCanvas.levelId;
                    
                    nameCursor = 0;
                    // Names must have at least three characters, both for charAt here and for
                    // saveScores.
                    playerName[0] = GameCanvas.highScoreNames[row].charAt(0);
                    playerName[1] = GameCanvas.highScoreNames[row].charAt(1);
                    playerName[2] = GameCanvas.highScoreNames[row].charAt(2);
                }
                else
                {
                    scoreRow = -1;
                    // A score below all eight rows goes straight to the table with no row
                    // highlighted.
                    GameCanvas.nextState = 4;
                }
                
                // Resetting to 0 lets both the table and name entry start from their first frame.
                scoreTableFrame = 0;
            }
            
            // transitionTime grows by one per frame.
            GameCanvas.transitionTime++;
            break;
        }
            
        case 8:
        {
            // For the first 2000 ms, the splash picture from gameState 0 stays on screen.
            if((System.currentTimeMillis() - stateTime) > 2000)
            {
                GameCanvas.drawRegion(hud_g, 37, 0, 0, 0, 0, 176, 208);
                GameCanvas.drawRegion(hud_g, 42, 71, 168, 0, 0, 34, 9);
                // loadProgress is a percentage. 50 gives a 54-pixel bar in 14 four-pixel segments,
                // whose red falls from 255 to 73. With loadProgress 0 the loop does not run.
                int barLength = 109 * GameCanvas.loadProgress / 100;
                
                hud_g.setClip(0, 0, 176, 208);
                hud_g.clipRect(0, 0, 176, 208);
                int x = 0;
                
                while(x < barLength)
                {
                    hud_g.setColor(255 - 190 * x / barLength, 0, 0);
                    hud_g.fillRect(x + 33, 177, 4, 5);
                    x += 4;
                }
            }
            
            debugMarker = 200;
            break;
        }
            
        case 21:
        {
            drawBackground(hud_g);
            
            GameCanvas.drawRegion(hud_g, 43, 45, 100, 507, 0, 32, 13);
            
            if(!editedSoundDisabled)
            {
                GameCanvas.drawRegion(hud_g, 44, 90, 100, 203, 0, 14, 13);
                GameCanvas.drawRegion(hud_g, 43, 120, 100, 217, 0, 18, 13);
            }
            else
            {
                GameCanvas.drawRegion(hud_g, 43, 90, 100, 203, 0, 14, 13);
                GameCanvas.drawRegion(hud_g, 44, 120, 100, 217, 0, 18, 13);
            }
            
            // The pointer sits 7 pixels left of the chosen value cell: 83 before 90, 113 before
            // 120.
            GameCanvas.drawRegion(hud_g, 13, !editedSoundDisabled ? 83 : 113, 100, 7, 0, 7, 11);
            GameCanvas.drawRegion(hud_g, 66, 166, 201, 0, 0, 10, 6);
            
            // First-run sound choice. The first two masks set editedSoundDisabled to false, the
            // next two to true, 0x10 exits and the last three confirm.
            if(((GameCanvas.keysPressed & 4L) == 4L) || ((GameCanvas.keysPressed & 0x800L) == 2048L))
            {
                editedSoundDisabled = false;
            }
            else if(((GameCanvas.keysPressed & 8L) == 8L) || ((GameCanvas.keysPressed & 0x2000L) == 8192L))
            {
                editedSoundDisabled = true;
            }
            else if((GameCanvas.keysPressed & 0x10L) == 16L)
            {
                GameCanvas.nextState = -1;
                GameCanvas.gameState = 2;
            }
            else if(((GameCanvas.keysPressed & 0x20L) == 32L) || ((GameCanvas.keysPressed & 0x1000L) == 4096L) || ((GameCanvas.keysPressed & 0x100000L) == 1048576L))
            {
                // Confirm copies the choice into soundDisabled and clears firstSetup, so the device
                // menu returns to the main menu next time.
                GameCanvas.soundDisabled = editedSoundDisabled;
                
                if(!GameCanvas.noSavedScores)
                    GameCanvas.playSound(9);
                
                GameCanvas.nextState = 0;
                GameCanvas.gameState = 5;
                GameCanvas.firstSetup = false;
            }
            break;
        }
        
        default:
            break;
        }
        
        GameCanvas.rendering = false;
    }
    
    /**
     * Loads the high-score table and settings from record 1 of the SibScores_ store. With no
     * records it fills the table from GameCanvas's defaults, sets platformKind 3 and
     * noSavedScores, and writes that as the first record. Any exception, such as a short record,
     * closes and deletes the store and falls back to the default table, platformKind 3 and
     * noSavedScores.
     */
    public static final void loadScores()
    {
        RecordStore store = null;
        
        try
        {
            store = RecordStore.openRecordStore("SibScores_", true);
        
            if(store.getNumRecords() > 0)
            {
                debugMarker = 0;
                // Record IDs in a record store start at 1, so this reads the first record written.
                // A record shorter than 75 bytes throws here and takes the catch path.
                byte [] record = store.getRecord(1);
                
                int offset = 0;
                
                // Record layout, 75 bytes: 8 entries of 9 bytes each (score as 4 bytes low byte
                // first, 3 name bytes, level byte, plane byte), then autofire at 72, soundDisabled
                // at 73 and platformKind at 74. A score of 1000 is stored as E8 03 00 00.
                for(int entry = 0; entry < 8; entry++)
                {
                    // Bytes are masked with 0xff to stop sign extension: E8 is -24 as a byte and
                    // 232 after the mask.
                    GameCanvas.highScores[entry] = ((0xff & record[offset]) | ((0xff & record[offset + 1]) << 8) | ((0xff & record[offset + 2]) << 16) | ((0xff & record[offset + 3]) << 24));
                    offset += 4;
                    // The three name bytes are decoded with the platform's default encoding.
                    GameCanvas.highScoreNames[entry] = new String(record, offset, 3);
                    offset += 3;
                    GameCanvas.highScoreLevels[entry] = 0xff & record[offset];
                    offset++;
                    GameCanvas.highScorePlanes[entry] = 0xff & record[offset];
                    offset++;
                }
                
                // Only the byte value 1 sets a flag.
                GameCanvas.autofire = record[offset] == 1;
                offset++;
                GameCanvas.soundDisabled = record[offset] == 1;
                offset++;
                GameCanvas.platformKind = 0xff & record[offset];
            }
            else
            {
                for(int entry = 0; entry < 8; entry++)
                {
                    GameCanvas.highScores[entry] = GameCanvas.defaultScores[entry];
                    GameCanvas.highScoreLevels[entry] = GameCanvas.defaultLevels[entry];
                    GameCanvas.highScoreNames[entry] = GameCanvas.defaultNames[entry];
                    GameCanvas.highScorePlanes[entry] = GameCanvas.defaultPlanes[entry];
                }

                GameCanvas.autofire = false;
                GameCanvas.soundDisabled = false;
                GameCanvas.platformKind = 3;
                GameCanvas.noSavedScores = true;
                // Writes the same 75-byte layout as saveScores.
                byte [] record = new byte[75];
                int offset = 0;
                
                for(int entry = 0; entry < 8; entry++)
                {
                    int score = GameCanvas.highScores[entry];
                    record[offset] = (byte)(score & 0xff);
                    record[offset + 1] = (byte)((score >> 8) & 0xff);
                    record[offset + 2] = (byte)((score >> 16) & 0xff);
                    record[offset + 3] = (byte)((score >> 24) & 0xff);
                    offset += 4;
                    record[offset] = (byte)GameCanvas.highScoreNames[entry].charAt(0);
                    record[offset + 1] = (byte)GameCanvas.highScoreNames[entry].charAt(1);
                    record[offset + 2] = (byte)GameCanvas.highScoreNames[entry].charAt(2);
                    offset += 3;
                    record[offset++] = (byte)GameCanvas.highScoreLevels[entry];
                    record[offset++] = (byte)GameCanvas.highScorePlanes[entry];
                }
                
                if(GameCanvas.autofire)
                    record[offset++] = 1;
                else
                    record[offset++] = 0;
                
                if(GameCanvas.soundDisabled)
                    record[offset++] = 1;
                else
                    record[offset++] = 0;

                record[offset] = (byte)(GameCanvas.platformKind & 0xFF);
                
                store.addRecord(record, 0, record.length);
            }
            
            store.closeRecordStore();
        }
        catch(Exception e)
        {
            if(store != null)
            {
                try
                {
                    store.closeRecordStore();
                    // Deleting the store means the next load finds no records and writes the
                    // defaults.
                    RecordStore.deleteRecordStore("SibScores_");
                }
                catch(Exception ignored)
                {}
            }
            
            for(int entry = 0; entry < 8; entry++)
            {
                GameCanvas.highScores[entry] = GameCanvas.defaultScores[entry];
                GameCanvas.highScoreLevels[entry] = GameCanvas.defaultLevels[entry];
                GameCanvas.highScoreNames[entry] = GameCanvas.defaultNames[entry];
                GameCanvas.highScorePlanes[entry] = GameCanvas.defaultPlanes[entry];
            }

            GameCanvas.platformKind = 3;
            GameCanvas.noSavedScores = true;
        }
    }
    
    /**
     * Writes the whole table and the settings as one 75-byte record in the layout loadScores
     * reads, replacing record 1 when the store has records and adding it otherwise. Failures are
     * ignored apart from closing the store, and the in-memory values stay as they are.
     */
    public static final void saveScores()
    {
        RecordStore store = null;
        
        try
        {
            store = RecordStore.openRecordStore("SibScores_", true);
            byte [] record = new byte[75];
            int offset = 0;
            
            for(int entry = 0; entry < 8; entry++)
            {
                int score = GameCanvas.highScores[entry];
                // The score is stored low byte first, and loadScores rebuilds all 32 bits from the
                // four bytes, so negative values survive too.
                record[offset] = (byte)(score & 0xff);
                record[offset + 1] = (byte)((score >> 8) & 0xff);
                record[offset + 2] = (byte)((score >> 16) & 0xff);
                record[offset + 3] = (byte)((score >> 24) & 0xff);
                offset += 4;
                // Each name character keeps only its low 8 bits.
                record[offset] = (byte)GameCanvas.highScoreNames[entry].charAt(0);
                record[offset + 1] = (byte)GameCanvas.highScoreNames[entry].charAt(1);
                record[offset + 2] = (byte)GameCanvas.highScoreNames[entry].charAt(2);
                offset += 3;
                record[offset++] = (byte)GameCanvas.highScoreLevels[entry];
                record[offset++] = (byte)GameCanvas.highScorePlanes[entry];
            }

            if(GameCanvas.autofire)
                record[offset++] = 1;
            else
                record[offset++] = 0;

            if(GameCanvas.soundDisabled)
                record[offset++] = 1;
            else
                record[offset++] = 0;

            // platformKind is stored in one byte and restored with 0xff &, so values 0..255
            // survive the round trip.
            record[offset] = (byte)(GameCanvas.platformKind & 0xFF);
                
            if(store.getNumRecords() > 0)
                store.setRecord(1, record, 0, record.length);
            else
                store.addRecord(record, 0, record.length);
            
            store.closeRecordStore();
        }
        catch(Exception e)
        {
            // Ignored, but the store is closed again
            if(store != null)
            {
                try
                {
                    store.closeRecordStore();
                }
                catch(Exception ignored)
                {}
            }
        }
    }

    // Background tile indices, 22 tiles per row
    public static byte [] tileMap = {
        0, 1, 2, 3, 4, 2, 3, 4, 2, 3, 4, 2, 3, 4, 2, 3, 4, 2, 3, 4, 4, 5, 6, 7, 15, 16, 14, 15,
        16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 19, 20, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10,
        8, 9, 10, 8, 9, 10, 8, 9, 21, 22, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13,
        11, 12, 17, 18, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 19, 20, 8,
        9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 21, 22, 11, 12, 13, 11, 12, 13, 11, 12, 13,
        11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 17, 18, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15,
        16, 14, 15, 16, 14, 15, 19, 20, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 21, 22,
        11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 17, 18, 14, 15, 16, 14, 15,
        16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 19, 20, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10,
        8, 9, 10, 8, 9, 10, 8, 9, 21, 22, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13,
        11, 12, 17, 18, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 19, 20, 8,
        9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 21, 22, 11, 12, 13, 11, 12, 13, 11, 12, 13,
        11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 17, 18, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15,
        16, 14, 15, 16, 14, 15, 19, 20, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 21, 22,
        11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 17, 18, 14, 15, 16, 14, 15,
        16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 19, 20, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10,
        8, 9, 10, 8, 9, 10, 8, 9, 21, 22, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 12, 13,
        11, 12, 17, 18, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 16, 14, 15, 19, 20, 8,
        9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 10, 8, 9, 21, 22, 11, 12, 13, 11, 12, 13, 11, 12, 13,
        11, 12, 13, 11, 12, 13, 11, 12, 13, 11, 23, 24, 25, 26, 27, 28, 26, 27, 28, 26, 27, 28, 26, 27, 28, 26, 27,
        28, 26, 27, 28, 26, 29, 30
    };

    /**
     * Pixel widths for character codes 32..127, 16 per row; textWidth reads the entry at code -
     * 32.
     */
    public static final byte [] charWidths = new byte[] {
        4, 5, 5, 7, 7, 8, 7, 4, 5, 5, 7, 7, 4, 5, 3, 6,
        7, 4, 7, 7, 7, 7, 7, 7, 7, 7, 3, 4, 7, 5, 7, 6,
        8, 7, 7, 7, 7, 7, 7, 7, 7, 5, 6, 7, 7, 7, 7, 7,
        7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 4, 6, 4, 7, 8,
        4, 7, 7, 7, 7, 7, 6, 7, 7, 3, 4, 7, 3, 7, 7, 7,
        7, 7, 7, 7, 5, 7, 7, 7, 7, 7, 7, 5, 8, 5, 6, 8
    };
    
    /**
     * The second line reads the MIDlet-Version application property when GameHud is initialised,
     * so Sib.instance must be set before the class is first used. The about screen centres these
     * lines and shows them for 5 seconds.
     */
    public static final String [] aboutText = {
      "Assault Wings 1944",
      "version " + Sib.instance.getAppProperty("MIDlet-Version"),
      "copyright Northwind Studio 2005",
      "",
      "info & support :",
      "www.northwind.example",
      "support@northwind.example"
    };
    
    /**
     * Shown by the about screen after its text, scrolling and repeating modulo the array's length,
     * so the trailing empty entries form the gap before the list repeats.
     */
    public static final String [] creditsText = {
        "    PLAYER1234    ",
        "",
        "Code",
        "Alex Martin",
        "Chen Wei Lin",
        "",
        "Game Design",
        "Paul Renard",
        "Wang Lei",
        "",
        "Art Direction",
        "Marc Lefort",
        "",
        "Sound Design",
        "Julien Moreau",
        "",
        "Project Manager",
        "Eric Dubois",
        "",
        "Test",
        "Sam Tremblay",
        "Mike Gagnon",
        "Luc Bernard",
        "Marc-Andre Cote",
        "",
        "Test Coordinator",
        "Pierre-Luc Fortin",
        "",
        "",
        "Original Palm Team:",
        "",
        "Code",
        "Hugo Lambert",
        "",
        "Game Design",
        "Paul Renard",
        "",
        "Graphic Design",
        "Marc Lefort",
        "",
        "Sound Design",
        "Julien Moreau",
        "",
        "Project Manager",
        "Marc Lefort",
        "",
        "",
        "",
        "",
    };
    
    /**
     * Controls text for platformKind values other than 0 and 4. The controls screen centres each
     * entry on 12-pixel lines from y 29, so 13 lines end at y 173.
     */
    public static final String [] controlsTextA = {
        "plane movements:",
        "pad or keys 2, 4, 6, 8",
        "",
        "megaray:",
        "keep pad or",
        "5 pressed to load",
        "",
        "",
        "megabomb:",
        "left select key or key 0",
        "",
        "menu:",
        "right select key"
    };

    /**
     * Controls text for platformKind 0.
     */
    public static final String [] controlsTextB = {
        "plane movements:",
        "pad",
        "",
        "fire:",
        "any key from 0 to 9",
        "keep key pressed",
        "to charge beam",
        "",
        "megabomb:",
        "keys * and #",
        "",
        "menu:",
        "right and left select keys"
    };

    /**
     * Controls text for platformKind 4.
     */
    public static final String [] controlsTextC = {
        "plane movements:",
        "pad or keys 2, 4, 6, 8",
        "",
        "megaray:",
        "keep pad or",
        "5 pressed to load",
        "",
        "",
        "megabomb:",
        "left select key or key 7",
        "",
        "menu:",
        "right select key"
    };
    
    /**
     * Lines for the ending scroll, 12 pixels apart from y 0 at the start. The leading empty
     * entries place the first text line near the bottom of the screen, and the scroll stops once
     * the last entry is drawn above y 208.
     */
    public static final String [] endingText = {
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "Well done!",
        "",
        "",
        "You just finished the first",
        "phase of the combat!",
        "You're now at the threshold",
        "of the enemy arsenal.",
        "It's gonna be a bitch of",
        "a battle, but the fate",
        "of the world is in your",
        "hands ...",
        "you can't give up now!",
        "",
        "",
        "Complete the combat in",
        "Assault Wings 1944 - Ep II!",
        "",
        ""
    };
    
    // Hint lines per level, shown two at a time
    public static final String [][] stageHints = {
        {
        },
        {
            "I've detected a",
            "huge bomber in",
            "front of you",
            "Try to shoot the",
            "M-guns first!"
        },
        {
        },
        {
            "The russian navy",
            "has a",
            "secret U-boat!",
            "try to stay away",
            "from its turrets ..."
        },
        {
            "We're now in an ice",
            "canyon ...",
            "avoid the icebergs",
            "and don't crash",
            "your plane !"
        },
        {
        },
        {
        },
        {
        },
        {
        },
        {
        },
        {
        }
    };

    /**
     * Shown by the debug overlay. It is set to 100 on the splash, to 200 on each loading-screen
     * frame, and to 0 when a saved record is found.
     */
    public static int debugMarker = -1;
}

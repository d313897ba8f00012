/*
 * Drives the game's screens around the battle: a level map, a pre-battle room where generals are
 * picked and enemy info and advice are read, a coin shop, the in-game menu, and hand-off to
 * sgWorld and sgDrama for play and story scenes. The static GAMESTATE decides what update, draw
 * and the pointer handlers do on each frame. Screen changes that swap resources go through
 * setLoadingState. Its LOADING state makes draw start a thread that runs loading(), which frees
 * the old screen's animations and builds the new one's, and the thread then switches GAMESTATE.
 * The generals picked on the fight screen (selectRoleId) go into the sgWorld built when the drama
 * is loaded. Purchases add to a coin balance stored under "BuyGold".
 */
package cn.valnevel.app;

import cn.valnevel.app.Sanguodefense.SanguoMM;
import cn.valnevel.lib.GLLib;
import cn.valnevel.lib.cMath;
import cn.valnevel.lib.cTouch;
import cn.valnevel.lib.zAnimPlayer;
import cn.valnevel.lib.zServiceAnim;
import cn.valnevel.lib.zSoundPlayer;
import cn.valnevel.lib.zSprite;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The constructor stores the newest object in the static instance field and queues its first
 * screen through the loading state.
 */
public class zPlay implements sgObjectStandard
{
    public static zPlay instance;

    /**
     * State codes held in GAMESTATE; targetState and beforeState hold the same codes. targetState
     * starts at -1, which no case handles.
     */
    public static final byte STATE_LEVEL = 0;
    public static final byte STATE_FIGHT = 1;
    public static final byte STATE_PLAY = 2;
    public static final byte STATE_DRAMA = 3;
    public static final byte STATE_IGM = 4;
    public static final byte STATE_LOADING = 5;
    public static final byte STATE_SHOP = 6;
    /**
     * Read by update, draw, the input handlers and onResume. It is written by setGameState,
     * setLoadingState and, at the end of a load, by the loader thread, so it can change off the
     * thread that draws.
     */
    public static byte GAMESTATE;
    private zAnimPlayer levelBgAnim;
    private zAnimPlayer chessAnim;
    private zAnimPlayer swordAnim;
    private zAnimPlayer infoBgAnim;
    private zAnimPlayer infoTitleAnim;
    private zAnimPlayer infoEnterAnim;
    private zAnimPlayer infoBackAnim;
    private zAnimPlayer infoStarAnim;
    private zAnimPlayer fightBgAnim;
    private zAnimPlayer fightBoxAnim;
    private zAnimPlayer fightCurrentAnim;
    private zAnimPlayer fightTitleAnim;
    private zAnimPlayer fightWJOptionAnim;
    private zAnimPlayer fightDJOptionAnim;
    private zAnimPlayer fightJSOptionAnim;
    private zAnimPlayer fightQJOptionAnim;
    /**
     * Five enemy portraits for the enemy-info tab. initFight rebuilds them on every call instead
     * of reusing them, and unloadFight frees all five.
     */
    private zAnimPlayer[] fightEnemyAnim;
    /**
     * Parallel to selectRoleId: slot i holds the tower animation of the general whose id is in
     * selectRoleId[i], for i below selectCount. initFight gives both arrays roleCount slots.
     */
    public zAnimPlayer[] roleAnimPlayers;
    private zAnimPlayer smallMapAnim;
    private zAnimPlayer fightFaceAnim;
    private zAnimPlayer fightFlagAnim;
    private zAnimPlayer fightLeftArrowAnim;
    private zAnimPlayer fightRightArrowAnim;
    /**
     * Warnings replayed when the start tab is pressed while slots are empty; each one is drawn
     * only until its animation is over.
     */
    private zAnimPlayer tipAnim1;
    private zAnimPlayer tipAnim2;
    /**
     * Tutorial pointer animations, created only for the level-2 guide run and freed by
     * unloadFight.
     */
    private zAnimPlayer teachCurAnim;
    private zAnimPlayer teachHandAnim;


    /**
     * Rects as x, y, width, height. RSK is the bottom-right corner (750–800, 430–480); ENTER and
     * BACK cover the two buttons of the level info popup, drawn at (237, 360) and (560, 360).
     */
    public static final int POINTERRECT_RSK = 0;
    public static final int POINTERRECT_ENTER = 1;
    public static final int POINTERRECT_BACK = 2;
    public static final int[][] POINTERRECT = {{750, 430, 50, 50}, {200, 320, 80, 80}, {520, 320, 80, 80}};
    /**
     * Row 0 is the tab column at x 100, y 120, with tabs 75 apart. Row 1 holds the
     * selected-general slots from x 287, y 200, 77 apart. Row 2 is the face grid from x 320, y
     * 280, with cells 70 wide and 100 high. Row 3 gives the box centre (489, 268) and a width of
     * 558 that places the arrows. Example: face 7 sits at (320 + 1*70, 280 + 1*100) = (390, 380).
     */
    private final static int[][] fightPos = {{100, 120, 0, 75}, {10 + 265 + 12, 200, 66 + 11, 100}, {320, 200 + 80, 70, 100}, {254 + 222 + 13, 201 + 67, 198 + 360, 228 + 167}};
    /**
     * One map marker per level, in order, 15 in all. GameCanvas.gameLevelNum must stay between 1
     * and 15 for DrawLevel and the map hit test.
     */
    private final static int[][] chessPos = {{650, 444}, {560, 405}, {487, 448}, {400, 423}, {320, 420}, {240, 430}, {140, 380}, {210, 320}, {300, 255}, {250, 170}, {160, 135}, {220, 100}, {460, 86}, {520, 125}, {650, 130}};
    /**
     * Three star spots in the level popup, so levelStarNum must be 0 to 3.
     */
    private final static int[][] starPos = {{352, 212}, {405, 212}, {457, 212}};
    /**
     * Tutorial lines; guide step s, for the even steps 0, 2, 4 and 6, shows teachText[s / 2].
     */
    private static final String[] teachText = new String[]
    {
        "点击将领头像选择需要出战的将领。",
        "点击【敌军信息】可以查看密探每次得到的敌军信息。 ",
        "每一场战斗军师都会有应敌良策，听取军师的建议，会有事半功倍的效果哦~",
        "准备完成后，点击全军出击开始游戏。",
    };
    /**
     * Popup text for the tapped map marker, taken from column 0 of LEVEL_INFO.
     */
    private String infoString;
    /**
     * Columns 1 and 2 of LEVEL_INFO for the current level, read in initFight and shown on tabs 1
     * and 2.
     */
    private String enemyInfoString;
    private String masterIdeaString;
    /**
     * Selected fight tab. 0 picks generals, 1 shows enemyInfoString, 2 shows masterIdeaString with
     * the small map, and 3 is the start button; it is set to 3 only just before the load to the
     * drama.
     */
    private int m_TitleID;
    /**
     * Tutorial step 0–7. Even steps show a dialogue and advance on any tap; odd steps point at the
     * one control that must be tapped next.
     */
    int guideIndex = 0;

    /**
     * 1-based level picked on the map (marker index + 1), handed to EnterFight by the popup's
     * enter button.
     */
    private int selectLevel;
    int levelStarNum;
    boolean isLevelInfo;
    /**
     * Number of slots filled, from 0 to roleCount; only slots below it are drawn and searched.
     */
    public int selectCount;
    /**
     * Slots available for this level, from Tools.getLevel in initFight.
     */
    public int roleCount;
    /**
     * Generals unlocked. Faces below it can be picked; the rest of the 12 grid cells show a
     * placeholder frame.
     */
    public int roleSum;
    /**
     * 1-based current level. initFight indexes LEVEL_INFO with levelNumber - 1 and loads
     * map<levelNumber>_s, so it must be at least 1.
     */
    public int levelNumber;
    public int[] selectRoleId;
    public int roleStartY, roleStartX;
    boolean isGuide = false;
    /**
     * When set, the next DrawLevel call clears it and enters the level after levelNumber, capped
     * at 15, instead of drawing the map.
     */
    public static boolean isEnterNext = false;
    /**
     * initLevel and initFight start the background music only while this is false. Loading a drama
     * stops the music and clears it.
     */
    boolean isPlaySound;

    private zSoundPlayer clickSound;

    /**
     * Field initialisers run before this body, so pointpos, GearsPos and shopbgpos read GLLib.g's
     * clip size; GLLib.g must already hold the screen graphics when the object is built.
     */
    public zPlay()
    {
        instance = this;
        Load();

        isEnterNext = false;
        // A first game skips the map and the pick screen. Level 1 goes straight to its drama with
        // generals 0, 1 and 2, and isPlaySound is false, so a later initLevel or initFight starts
        // the music.
        if(GameCanvas.isFirstGame)
        {
            isPlaySound = false;
            levelNumber = 1;
            GameCanvas.isFirstGame = false;
            selectRoleId = new int[]
                           {
                               0, 1, 2
                           };
            setLoadingState(STATE_DRAMA);

        }
        else
        {
            isPlaySound = true;
            setLoadingState(STATE_LEVEL);
        }

    }

    /**
     * Coming back to play opens the in-game menu and turns touch off, so play does not resume on
     * its own. On the map or fight screen it only restarts the music when sound is on, and the
     * other states do nothing.
     */
    public static void onResume()
    {
        switch(GAMESTATE)
        {
        case STATE_LEVEL:
        case STATE_FIGHT:
            if(GameCanvas.m_soundPlayer != null)
                if(GameCanvas.s_SoundOn) GameCanvas.m_soundPlayer.Play();
            break;
        case STATE_PLAY:
            if(!GameCanvas.IGM.m_visible)
            {
                GameCanvas.IGM.ChangeVisible(true);
                setGameState(STATE_IGM);
                cTouch.EnableTouch = false;
            }
            break;
        case STATE_IGM:
            break;
        }
    }

    /**
     * Progress shown by the loading bar. loading() sets it to 100, 80 and 20 and the loader thread
     * sets 0, so it counts down as the work finishes.
     */
    public int loadCount = 0;

    /**
     * Loads the click sound only when none is held; unload frees it, and a later Load reloads it.
     */
    public void Load()
    {
        if(clickSound == null)
        {
            clickSound = new zSoundPlayer();
            clickSound.Load("/click.wav", 1);
        }
    }

    public void initLoading()
    {}
    /**
     * Called by the loader thread after it switches state. Nulling both animations lets the next
     * LOADING frame rebuild them and start a new thread.
     */
    public void unloadLoading()
    {
        if(loadingBgAnim != null)
        {
            zServiceAnim.AnimDestroy(loadingBgAnim, true, true);
            loadingBgAnim = null;
        }
        if(loadingBarAnim != null)
        {
            zServiceAnim.AnimDestroy(loadingBarAnim, true, true);
            loadingBarAnim = null;
        }
    }
    /**
     * Builds the map screen's animations, creating each one only when it is null so a second call
     * reuses them, and resets the popup to closed with no level picked.
     */
    public void initLevel()
    {
    	if(!isPlaySound)
    	{
    		if(GameCanvas.m_soundPlayer != null)
               if(GameCanvas.s_SoundOn) GameCanvas.m_soundPlayer.Play();
    	}

        isLevelInfo = false;
        levelStarNum = 0;
        infoString = "";
        selectLevel = 0;
        buymoney = MIDlet.instance.ReadSJ("BuyGold"); // what the towers of the last battle left
        if(levelBgAnim == null)
        {
            levelBgAnim = zServiceAnim.AnimCreate("/mapchoose.bmp", "/mapchoose.png");
            levelBgAnim.SetAnim(0, -1);
            levelBgAnim.SetPos(400, 240);
        }

        if(chessAnim == null)
        {
            chessAnim = zServiceAnim.AnimCreate("/mapguanka.bmp", "/mapguanka.png");
            chessAnim.SetAnim(0, -1);
        }

        if(swordAnim == null)
        {
            swordAnim = zServiceAnim.AnimCreate("/mapguanka.bmp", "/mapguanka.png");
            swordAnim.SetAnim(1, -1);
        }

        if(infoBgAnim == null)
        {
            infoBgAnim = zServiceAnim.AnimCreate("/guankainfo.bmp", "/guankainfo_bg.png");
            infoBgAnim.SetAnim(0, -1);
            infoBgAnim.SetPos(400, 240);
        }

        if(infoTitleAnim == null)
        {
            // No anim is set here; a marker tap picks anim i for marker i, so the title matches
            // the tapped level.
            infoTitleAnim = zServiceAnim.AnimCreate("/guankainfo_text.bmp", "/guankainfo_text.png");
            infoTitleAnim.SetPos(400, 125);
        }

        // The popup's background, enter button, back button and stars are anims 0, 1, 3 and 5 of
        // one sheet, each in its own player so each keeps its own position.
        if(infoEnterAnim == null)
        {
            infoEnterAnim = zServiceAnim.AnimCreate("/guankainfo.bmp", "/guankainfo_bg.png");
            infoEnterAnim.SetAnim(1, -1);
            infoEnterAnim.SetPos(237, 360);

        }

        if(infoBackAnim == null)
        {
            infoBackAnim = zServiceAnim.AnimCreate("/guankainfo.bmp", "/guankainfo_bg.png");
            infoBackAnim.SetAnim(3, -1);
            infoBackAnim.SetPos(560, 360);
        }

        if(infoStarAnim == null)
        {
            infoStarAnim = zServiceAnim.AnimCreate("/guankainfo.bmp", "/guankainfo_bg.png");
            infoStarAnim.SetAnim(5, -1);
        }
    }

    /**
     * Also frees uiNumberAnim, which ShowGold creates lazily while the map is shown.
     */
    public void unloadLevel()
    {
        if(levelBgAnim != null)
        {
            zServiceAnim.AnimDestroy(levelBgAnim, true, true);
            levelBgAnim = null;
        }

        if(chessAnim != null)
        {
            zServiceAnim.AnimDestroy(chessAnim, true, true);
            chessAnim = null;
        }
        if(swordAnim != null)
        {
            zServiceAnim.AnimDestroy(swordAnim, true, true);
            swordAnim = null;
        }

        if(infoBgAnim != null)
        {
            zServiceAnim.AnimDestroy(infoBgAnim, true, true);
            infoBgAnim = null;
        }

        if(infoTitleAnim != null)
        {
            zServiceAnim.AnimDestroy(infoTitleAnim, true, true);
            infoTitleAnim = null;
        }

        if(infoEnterAnim != null)
        {
            zServiceAnim.AnimDestroy(infoEnterAnim, true, true);
            infoEnterAnim = null;
        }

        if(infoBackAnim != null)
        {
            zServiceAnim.AnimDestroy(infoBackAnim, true, true);
            infoBackAnim = null;
        }

        if(infoStarAnim != null)
        {
            zServiceAnim.AnimDestroy(infoStarAnim, true, true);
            infoStarAnim = null;
        }

        if(uiNumberAnim != null)
        {
            zServiceAnim.AnimDestroy(uiNumberAnim, true, true);
            uiNumberAnim = null;
        }
    }

    /**
     * Builds the pre-battle screen for levelNumber and fills the selection arrays. Each shared
     * animation is created only when null, but the enemy portraits and the general slots are
     * rebuilt on every call.
     */
    public void initFight()
    {
        if(!isPlaySound)
        {
            if(GameCanvas.m_soundPlayer != null)
                if(GameCanvas.s_SoundOn) GameCanvas.m_soundPlayer.Play();
        }

        // levelNumber is 1-based, hence the - 1 when indexing LEVEL_INFO.
        enemyInfoString = LEVEL_INFO.arrInfo[levelNumber - 1][1];
        masterIdeaString = LEVEL_INFO.arrInfo[levelNumber - 1][2];

        if(fightBgAnim == null)
        {
            fightBgAnim = zServiceAnim.AnimCreate("/child_1.bmp", new String[]
                                                  {
                                                      "/child_1.png"
                                                  });
            fightBgAnim.SetAnim(0, -1);
        }

        if(fightBoxAnim == null)
        {
            fightBoxAnim = zServiceAnim.AnimCreate("/child_4.bmp", new String[]
                                                   {
                                                       "/child_4.png"
                                                   });
            fightBoxAnim.SetAnim(0, 1);
        }

        if(fightCurrentAnim == null)
        {
            fightCurrentAnim = zServiceAnim.AnimCreate("/child_3.bmp", new String[]
                                                       {
                                                           "/child_3.png"
                                                       });
            fightCurrentAnim.SetAnim(1, -1);
        }

        if(fightTitleAnim == null)
        {
            fightTitleAnim = zServiceAnim.AnimCreate("/child_3.bmp", new String[]
                                                     {
                                                         "/child_3.png"
                                                     });
            fightTitleAnim.SetAnim(0, -1);
        }

        if(fightWJOptionAnim == null)
        {
            fightWJOptionAnim = zServiceAnim.AnimCreate("/child_3.bmp", new String[]
                                                        {
                                                            "/child_3.png"
                                                        });
            fightWJOptionAnim.SetAnim(2, -1);
        }

        if(fightDJOptionAnim == null)
        {
            fightDJOptionAnim = zServiceAnim.AnimCreate("/child_3.bmp", new String[]
                                                        {
                                                            "/child_3.png"
                                                        });
            fightDJOptionAnim.SetAnim(3, -1);
        }

        if(fightJSOptionAnim == null)
        {
            fightJSOptionAnim = zServiceAnim.AnimCreate("/child_3.bmp", new String[]
                                                        {
                                                            "/child_3.png"
                                                        });
            fightJSOptionAnim.SetAnim(4, -1);
        }

        if(fightQJOptionAnim == null)
        {
            fightQJOptionAnim = zServiceAnim.AnimCreate("/child_3.bmp", new String[]
                                                        {
                                                            "/child_3.png"
                                                        });
            fightQJOptionAnim.SetAnim(5, -1);
        }

        if(fightFaceAnim == null)
        {
            fightFaceAnim = zServiceAnim.AnimCreate("/readyhead.bmp", "/readyhead.png");
            fightFaceAnim.SetAnim(0, -1);
        }

        if(fightFlagAnim == null)
        {
            fightFlagAnim = zServiceAnim.AnimCreate("/child_4.bmp", new String[]
                                                    {
                                                        "/child_4.png"
                                                    });
            fightFlagAnim.SetAnim(6, 1);
        }

        if(fightLeftArrowAnim == null)
        {
            fightLeftArrowAnim = zServiceAnim.AnimCreate("/child_4.bmp", new String[]
                                                         {
                                                             "/child_4.png"
                                                         });
            fightLeftArrowAnim.SetAnim(7, -1);
            // Arrows flank the box: x = 489 + 35 - 279 = 245 on the left and 489 - 30 + 279 = 738
            // on the right, both at y 318.
            fightLeftArrowAnim.SetPos(fightPos[3][0] + 35 - (fightPos[3][2] >> 1), fightPos[3][1] + 50);
        }

        if(fightRightArrowAnim == null)
        {
            fightRightArrowAnim = zServiceAnim.AnimCreate("/child_4.bmp", new String[]
                                                          {
                                                              "/child_4.png"
                                                          });
            fightRightArrowAnim.SetAnim(8, -1);
            fightRightArrowAnim.SetPos(fightPos[3][0] - 30 + (fightPos[3][2] >> 1), fightPos[3][1] + 50);
        }

        // Allocated without a null check, unlike the other animations, so each call gets five
        // fresh portraits.
        fightEnemyAnim = new zAnimPlayer[5];
        for(int i = 0; i < 5; i++)
        {
            fightEnemyAnim[i] = zServiceAnim.AnimCreate("/enemy" + i + ".bmp", "/enemy" + i + ".png");
            fightEnemyAnim[i].SetAnim(1, -1);
        }

        if(smallMapAnim == null)
        {
            // The file name carries the level number, e.g. map2_s for level 2, and the map is
            // drawn at (499, 328).
            smallMapAnim = zServiceAnim.AnimCreate("/map" + levelNumber + "_s.bmp", "/map" + levelNumber + "_s.png");
            smallMapAnim.SetAnim(0, -1);
            smallMapAnim.SetPos(fightPos[3][0] + 10, fightPos[3][1] + 60);
        }

        if(tipAnim1 == null)
        {
            tipAnim1 = zServiceAnim.AnimCreate("/tips0.bmp", "/tips0.png");
        }

        if(tipAnim2 == null)
        {
            tipAnim2 = zServiceAnim.AnimCreate("/tips0.bmp", "/tips0.png");
        }

        selectCount = 0;
        isGuide = false;
        // roleCount sizes both selection arrays, so a selection never carries over into a level
        // with a different slot count.
        roleCount = Tools.getLevel(levelNumber - 1, 4);
        roleSum = GameCanvas.roleSum;
        roleAnimPlayers = new zAnimPlayer[roleCount];
        selectRoleId = new int[roleCount];
        roleStartX = 317;
        roleStartY = 212;
        m_TitleID = 0;
        // The tutorial runs once, since GameCanvas.isGuide is cleared below. It preselects
        // generals 0 to 2 and step 1 adds general 3, so it needs roleCount to be at least four.
        if(levelNumber == 2 && GameCanvas.isGuide)
        {
            if(teachCurAnim == null)
            {
                teachCurAnim = zServiceAnim.AnimCreate("/teach.bmp", "/teach.png");
                teachCurAnim.SetAnim(6, -1);
            }

            if(teachHandAnim == null)
            {
                teachHandAnim = zServiceAnim.AnimCreate("/teach.bmp", "/teach.png");
                teachHandAnim.SetAnim(1, -1);
            }

            if(duihuakuangAnim == null)
            {
                duihuakuangAnim = zServiceAnim.AnimCreate("/duihuakuang1.bmp", "/duihuakuang1.png");
                duihuakuangAnim.SetAnim(1, -1);
                duihuakuangAnim.SetPos(351, 179);
            }

            if(guanyuAnim == null)
            {
                guanyuAnim = zServiceAnim.AnimCreate("/touxiang1.bmp", "/touxiang1.png");
                int[] rr = guanyuAnim.GetFrameRect(0, 0);
                guanyuAnim.SetAnim(1, -1);
                // Placed from the first frame's rect entry plus 800, at y 480, at the bottom of
                // the screen.
                guanyuAnim.SetPos(rr[0] + 400 * 2, 480);
            }

            GameCanvas.isGuide = false;
            isGuide = true;
            guideIndex = 0;
            for(int j = 0; j < 3; j++)
            {
                selectRoleId[selectCount] = j;
                roleAnimPlayers[selectCount] = zServiceAnim.AnimCreate("/tower" + j + ".bmp", "/tower" + j + ".png");
                roleAnimPlayers[selectCount].SetAnim(0, 0);
                selectCount++;
            }
        }
        else
        {
            // Outside the tutorial every slot starts filled with generals 0 to roleCount - 1. The
            // player swaps by tapping a chosen face to free its slot and then tapping another
            // face.
            for(int j = 0, len = selectRoleId.length; j < len; j++)
            {
                selectRoleId[selectCount] = j;
                roleAnimPlayers[selectCount] = zServiceAnim.AnimCreate("/tower" + j + ".bmp", "/tower" + j + ".png");
                roleAnimPlayers[selectCount].SetAnim(0, 0);
                selectCount++;
            }

        }
    }

    /**
     * Frees every animation initFight may have built, including the tutorial ones; each is nulled
     * so a later initFight rebuilds it.
     */
    public void unloadFight()
    {
        if(fightBgAnim != null)
        {
            zServiceAnim.AnimDestroy(fightBgAnim, true, true);
            fightBgAnim = null;
        }

        if(fightBoxAnim != null)
        {
            zServiceAnim.AnimDestroy(fightBoxAnim, true, true);
            fightBoxAnim = null;
        }

        if(fightCurrentAnim != null)
        {
            zServiceAnim.AnimDestroy(fightCurrentAnim, true, true);
            fightCurrentAnim = null;
        }

        if(fightFaceAnim != null)
        {
            zServiceAnim.AnimDestroy(fightFaceAnim, true, true);
            fightFaceAnim = null;
        }

        if(fightFlagAnim != null)
        {
            zServiceAnim.AnimDestroy(fightFlagAnim, true, true);
            fightFlagAnim = null;
        }

        if(fightLeftArrowAnim != null)
        {
            zServiceAnim.AnimDestroy(fightLeftArrowAnim, true, true);
            fightLeftArrowAnim = null;
        }

        if(fightRightArrowAnim != null)
        {
            zServiceAnim.AnimDestroy(fightRightArrowAnim, true, true);
            fightRightArrowAnim = null;
        }

        if(fightTitleAnim != null)
        {
            zServiceAnim.AnimDestroy(fightTitleAnim, true, true);
            fightTitleAnim = null;
        }

        if(fightWJOptionAnim != null)
        {
            zServiceAnim.AnimDestroy(fightWJOptionAnim, true, true);
            fightWJOptionAnim = null;
        }

        if(fightDJOptionAnim != null)
        {
            zServiceAnim.AnimDestroy(fightDJOptionAnim, true, true);
            fightDJOptionAnim = null;
        }

        if(fightJSOptionAnim != null)
        {
            zServiceAnim.AnimDestroy(fightJSOptionAnim, true, true);
            fightJSOptionAnim = null;
        }

        if(fightQJOptionAnim != null)
        {
            zServiceAnim.AnimDestroy(fightQJOptionAnim, true, true);
            fightQJOptionAnim = null;
        }

        if(fightEnemyAnim != null)
        {
            for(int i = 0; i < 5; i++)
            {
                if(fightEnemyAnim[i] != null)
                {
                    zServiceAnim.AnimDestroy(fightEnemyAnim[i], true, true);
                    fightEnemyAnim[i] = null;
                }
            }
        }

        // Uses roleCount as the bound. Before initFight has ever run, roleCount is 0, so the loop
        // does nothing and the unset array is never read.
        for(int i = 0; i < roleCount; i++)
        {
            if(roleAnimPlayers[i] != null)
            {
                zServiceAnim.AnimDestroy(roleAnimPlayers[i], true, true);
                roleAnimPlayers[i] = null;
            }
        }
        if(smallMapAnim != null)
        {
            zServiceAnim.AnimDestroy(smallMapAnim, true, true);
            smallMapAnim = null;
        }
        if(tipAnim1 != null)
        {
            zServiceAnim.AnimDestroy(tipAnim1, true, true);
            tipAnim1 = null;
        }

        if(tipAnim2 != null)
        {
            zServiceAnim.AnimDestroy(tipAnim2, true, true);
            tipAnim2 = null;
        }
        if(teachCurAnim != null)
        {
            zServiceAnim.AnimDestroy(teachCurAnim, true, true);
            teachCurAnim = null;
        }

        if(teachHandAnim != null)
        {
            zServiceAnim.AnimDestroy(teachHandAnim, true, true);
            teachHandAnim = null;
        }

        if(duihuakuangAnim != null)
        {
            zServiceAnim.AnimDestroy(duihuakuangAnim, true, true);
            duihuakuangAnim = null;
        }

        if(guanyuAnim != null)
        {
            zServiceAnim.AnimDestroy(guanyuAnim, true, true);
            guanyuAnim = null;
        }
    }

    /**
     * The world and drama objects stay referenced after unloading; the next load into the drama
     * replaces both.
     */
    public void unloadPlay()
    {
        if(myWorld != null)
            myWorld.unload();
        if(myDrama != null)
            myDrama.unload();
    }

    /**
     * Tears down the map, fight and play resources and the click sound in one pass; the static
     * shop images are kept.
     */
    public void unload()
    {
        unloadLevel();
        unloadFight();
        unloadPlay();
        if(clickSound != null)
        {
            clickSound.Unload();
            clickSound = null;
        }
    }

    /**
     * Runs on the loader thread, not the drawing thread. It frees the screen named by beforeState,
     * then builds the one named by targetState.
     */
    public void loading()
    {
        loadCount = 100;

        // The shop images load on the first load of any kind, because bg stays set afterwards.
        if(bg == null)
        {
            InitShopData();
        }

        // Only the map, fight, play and drama screens have resources to free; leaving the shop,
        // the menu or the loading screen frees nothing here.
        switch(beforeState)
        {
        case STATE_LEVEL:
            unloadLevel();
            break;
        case STATE_FIGHT:
            unloadFight();
            break;
        case STATE_PLAY:
        case STATE_DRAMA:
            unloadPlay();
            break;
        }
        loadCount = 80;

        // A load to STATE_PLAY has no case. Play's world is built when the drama is loaded, from
        // levelNumber and the selectRoleId chosen on the fight screen.
        switch(targetState)
        {
        case STATE_LEVEL:
            initLevel();
            break;
        case STATE_FIGHT:
            initFight();
            break;
        case STATE_DRAMA:
            // Stops the music and clears isPlaySound, so the next map or fight screen starts it
            // again.
            GameCanvas.m_soundPlayer.Stop();
            isPlaySound = false;
            myWorld = new sgWorld(levelNumber, selectRoleId);
            myDrama = new sgDrama(levelNumber);
            break;
        }
        loadCount = 20;
    }

    /**
     * Every screen change goes through STATE_LOADING. The current state is kept in beforeState so
     * loading() knows what to unload, and the target is kept in targetState until the loader thread
     * switches to it.
     */
    public static void setLoadingState(byte _state)
    {
        beforeState = GAMESTATE;
        targetState = _state;
        GAMESTATE = STATE_LOADING;
    }

    public static byte targetState = -1;
    public static byte beforeState = 0;

    /**
     * Switches with no unload or build, for moves where the screen's resources stay valid: the
     * shop, the in-game menu, and back.
     */
    public static void setGameState(byte _state)
    {
        GAMESTATE = _state;
    }

    /**
     * Only play and drama advance here. The map, fight and loading screens animate inside draw
     * through each animation's Update.
     */
    public void update()
    {
        switch(GAMESTATE)
        {
        case STATE_PLAY:
            if(!sgWorld.gamePause) myWorld.update();
            break;
        case STATE_DRAMA:
            myDrama.update();
            break;
        }
    }

    public static sgWorld myWorld;
    public static sgDrama myDrama;
    /**
     * Shop images are static and loaded once by InitShopData; nothing in this class frees them.
     */
    static Image bg = null;
    static Image returnbutton = null;
    static Image[] goldgears = new Image[10];
    static Image BuyButton = null;
    static Image ShopButton = null;
    static Image GoldIcon = null;

    /**
     * Eleven draw and hit rects as x, y, width, height. Entries 0–9 are the buy buttons of the ten
     * tiers, in two rows of five, and entry 10 is the close button. With an 800x480 clip, tier 0
     * sits at (116, 254), since 0.53*480 = 254.4 truncates to 254, and tier 5 sits at (116, 403).
     */
    final int pointpos[][] = new int[][]
    {
        {
            (int)(GLLib.g.getClipWidth() * 0.145f), (int)(GLLib.g.getClipHeight() * 0.53f), 72, 28
        },
        {
            (int)(GLLib.g.getClipWidth() * 0.295f), (int)(GLLib.g.getClipHeight() * 0.53f), 72, 28
        },
        {
            (int)(GLLib.g.getClipWidth() * 0.445f), (int)(GLLib.g.getClipHeight() * 0.53f), 72, 28
        },
        {
            (int)(GLLib.g.getClipWidth() * 0.595f), (int)(GLLib.g.getClipHeight() * 0.53f), 72, 28
        },
        {
            (int)(GLLib.g.getClipWidth() * 0.745f), (int)(GLLib.g.getClipHeight() * 0.53f), 72, 28
        },
        {
            (int)(GLLib.g.getClipWidth() * 0.145f), (int)(GLLib.g.getClipHeight() * 0.84f), 72, 28
        },
        {
            (int)(GLLib.g.getClipWidth() * 0.295f), (int)(GLLib.g.getClipHeight() * 0.84f), 72, 28
        },
        {
            (int)(GLLib.g.getClipWidth() * 0.445f), (int)(GLLib.g.getClipHeight() * 0.84f), 72, 28
        },
        {
            (int)(GLLib.g.getClipWidth() * 0.595f), (int)(GLLib.g.getClipHeight() * 0.84f), 72, 28
        },
        {
            (int)(GLLib.g.getClipWidth() * 0.745f), (int)(GLLib.g.getClipHeight() * 0.84f), 72, 28
        },
        {
            (int)(GLLib.g.getClipWidth() * 0.85f), (int)(GLLib.g.getClipHeight() * 0.18f), 55, 50
        },
    };

    /**
     * Where the ten tier pictures are drawn, one above each buy button; DrawShop reads only the
     * first two values of each row.
     */
    final int GearsPos[][] = new int[][]
    {
        {
            (int)(GLLib.g.getClipWidth() * 0.13f), (int)(GLLib.g.getClipHeight() * 0.27f), 110, 125
        },
        {
            (int)(GLLib.g.getClipWidth() * 0.28f), (int)(GLLib.g.getClipHeight() * 0.27f), 110, 125
        },
        {
            (int)(GLLib.g.getClipWidth() * 0.43f), (int)(GLLib.g.getClipHeight() * 0.27f), 110, 125
        },
        {
            (int)(GLLib.g.getClipWidth() * 0.58f), (int)(GLLib.g.getClipHeight() * 0.27f), 110, 125
        },
        {
            (int)(GLLib.g.getClipWidth() * 0.73f), (int)(GLLib.g.getClipHeight() * 0.27f), 110, 125
        },
        {
            (int)(GLLib.g.getClipWidth() * 0.13f), (int)(GLLib.g.getClipHeight() * 0.59f), 110, 125
        },
        {
            (int)(GLLib.g.getClipWidth() * 0.28f), (int)(GLLib.g.getClipHeight() * 0.59f), 110, 125
        },
        {
            (int)(GLLib.g.getClipWidth() * 0.43f), (int)(GLLib.g.getClipHeight() * 0.59f), 110, 125
        },
        {
            (int)(GLLib.g.getClipWidth() * 0.58f), (int)(GLLib.g.getClipHeight() * 0.59f), 110, 125
        },
        {
            (int)(GLLib.g.getClipWidth() * 0.73f), (int)(GLLib.g.getClipHeight() * 0.59f), 110, 125
        },
    };

    final int[] shopbgpos = new int[]
                            {
                                (int)(GLLib.g.getClipWidth() * 0.05f), (int)(GLLib.g.getClipHeight() * 0.1f)
                            };

    /**
     * The bought coins ("BuyGold", which towers spend), read at class load, on the map and after
     * each purchase.
     */
    static int buymoney = MIDlet.instance.ReadSJ("BuyGold");
    /**
     * Coins granted per tier, indexed by the buy button number, 0 to 9.
     */
    final static int[] buygoldnum = new int[]
    {
        10, 220, 480, 650, 840, 1050, 1280, 1530, 1800, 2280
    };
    /**
     * True when the shop was opened from the map, so closing it returns to the map; otherwise
     * closing returns to play.
     */
    boolean isselecttoshop = false;
    /**
     * Loads every shop image behind a single bg check. If a later image fails after bg is set, the
     * rest stay null and the guard does not retry them.
     */
    void InitShopData()
    {
        try
        {
            if(bg == null)
            {
                bg = Image.createImage("sc.png");
                returnbutton = Image.createImage("gb.png");
                ShopButton = Image.createImage("sc_x.png");
                String[] picNames = new String[]
                                   {
                                       "dw_1.png", "dw_2.png", "dw_3.png", "dw_4.png", "dw_5.png",
                                       "dw_6.png", "dw_7.png", "dw_8.png", "dw_9.png", "dw_10.png"
                                   };

                BuyButton = Image.createImage("gm.png");
                GoldIcon = Image.createImage("jinbi.png");

                for(int i = 0; i < 10; i++)
                {
                    goldgears[i] = Image.createImage(picNames[i]);
                }
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Needs InitShopData to have loaded the images; loading() runs it before any screen is built.
     */
    public void DrawShop(Graphics g)
    {
        g.drawImage(bg, shopbgpos[0], shopbgpos[1], 0);
        g.drawImage(returnbutton, pointpos[10][0], pointpos[10][1], 0);
        for(int i = 0; i < 10; i++)
        {
            g.drawImage(goldgears[i], GearsPos[i][0], GearsPos[i][1], 0);
            g.drawImage(BuyButton, pointpos[i][0], pointpos[i][1], 0);
        }
    }

    /**
     * Taps 0–9 start a purchase of that tier. Tap 10 closes the shop with setGameState, with no
     * load, because the screen under the shop kept its resources. A tap outside every rect gives
     * -1 and is ignored.
     */
    void ShopPointerpressed(int x, int y)
    {
        int tag = Shop_Point(x, y);
        switch(tag)
        {
        case 0:
            openpay(0);
            break;
        case 1:
            openpay(1);
            break;
        case 2:
            openpay(2);
            break;
        case 3:
            openpay(3);
            break;
        case 4:
            openpay(4);
            break;
        case 5:
            openpay(5);
            break;
        case 6:
            openpay(6);
            break;
        case 7:
            openpay(7);
            break;
        case 8:
            openpay(8);
            break;
        case 9:
            openpay(9);
            break;
        case 10:

            if(isselecttoshop)
            {
                setGameState(STATE_LEVEL);
            }
            else
            {
                setGameState(STATE_PLAY);
            }
            isselecttoshop = false;
            break;
        default:
            break;
        }
    }

    /**
     * Returns the first rect that holds the point, edges included, or -1 when none does.
     */
    int Shop_Point(int x, int y)
    {
        int pos = -1;
        for(int i = 0; i < pointpos.length; i++)
        {
            if(x >= pointpos[i][0] && x <= pointpos[i][0] + pointpos[i][2] && y >= pointpos[i][1] && y <= pointpos[i][1] + pointpos[i][3])
            {
                pos = i;
                break;
            }
        }
        return pos;
    }

    public static int payid = -1;

    /**
     * Stores the tier in payid before the payment call, so that pay() credits the same tier.
     */
    public void openpay(int index)
    {
        payid = index;
        SanguoMM.MMpay(index);
    }

    /**
     * Credits the tier recorded by the last openpay. payid starts at -1, which is outside
     * buygoldnum, so openpay must run first.
     */
    public static void pay()
    {
        BuyMoney(payid);
    }

    /**
     * Adds the tier's coins to the running world's money, if one exists, and to the persisted
     * balance under "BuyGold". index must be 0–9 to match buygoldnum.
     */
    public static void BuyMoney(int index)
    {
        if(myWorld != null)
            myWorld.gameMoney += buygoldnum[index];
        // The new balance adds to the stored value, not to buymoney. Example: stored 100 plus tier
        // 2 (480) writes 580.
        buymoney = MIDlet.instance.ReadSJ("BuyGold") + buygoldnum[index];
        MIDlet.instance.WriteSJ(buymoney, "BuyGold");
    }

    /**
     * Draws _num centred on _x, one sprite frame per character. Digits use frame _aid_0 plus the
     * digit and all take the width of frame _aid_0. '/' and '%' use frame 10, 'f' and 'l' use
     * frame 0, and any other character is skipped with zero width.
     */
    public static void DrawDigit(Graphics g, zAnimPlayer _player, String _num, int _aid_0, int _x, int _y)
    {
        zSprite spr = _player.GetSprite();
        int[] cliprect = _player.GetFrameRect(_aid_0, 0);
        // A frame's width is taken as the rect's third entry minus its first.
        int dw = cliprect[2] - cliprect[0];
        int len = _num.length();
        int[] dx = new int[len + 1];
        int[] aids = new int[len];
        for(int i = 0; i < len; i++)
        {
            char c = _num.charAt(i);
            int aid = -1;
            int w = 0;
            if(c >= '0' && c <= '9')
            {
                aid = _aid_0 + (c - '0');
                w = dw;
            }
            else if(c == '/')
            {
                aid = 10;
                cliprect = _player.GetFrameRect(aid, 0);
                w = cliprect[2] - cliprect[0];
            }
            else if(c == '%')
            {
                aid = 10;
                cliprect = _player.GetFrameRect(aid, 0);
                w = cliprect[2] - cliprect[0];
            }
            else if(c == 'f')
            {
                aid = 0;
                cliprect = _player.GetFrameRect(aid, 0);
                w = cliprect[2] - cliprect[0];
            }
            else if(c == 'l')
            {
                aid = 0;
                cliprect = _player.GetFrameRect(aid, 0);
                w = cliprect[2] - cliprect[0];
            }
            aids[i] = aid;
            dx[i] = w;
            // The last cell of dx accumulates the total width, which is used to centre the string.
            dx[len] += w;
        }
        int offset = 0;
        // With _aid_0 at 0, each half-step is one pixel shorter, so glyphs sit 2 px closer.
        // Example: "120" with 20-px digits centred at X starts at X - 30 and paints at X - 21, X -
        // 3 and X + 15.
        if(_aid_0 == 0) offset = -1;
        _x -= dx[len] >> 1;
        for(int i = 0; i < len; i++)
        {
            if(aids[i] >= 0)
            {
                // Moves half a glyph forward, paints, then moves the other half, so each frame is
                // painted at its own centre.
                _x += (dx[i] >> 1) + offset;
                spr.PaintAFrame(g, aids[i], 0, _x, _y, 0);
                if(i < len - 1)
                {
                    _x += (dx[i] >> 1) + offset;
                }
            }
        }
    }

    public zAnimPlayer uiNumberAnim;

    /**
     * Creates the number sheet on first use; unloadLevel frees it.
     */
    void ShowGold(Graphics g)
    {
        if(uiNumberAnim == null) uiNumberAnim = zServiceAnim.AnimCreate("/number.bmp", "/number.png");
        g.drawImage(GoldIcon, (int)(GLLib.g.getClipWidth() * 0.45f), (int)(GLLib.g.getClipHeight() * 0.2f), 0);
        // The value shown is the bought gold left, not the world's gameMoney.
        DrawDigit(g, uiNumberAnim, buymoney + "", 0, (int)(GLLib.g.getClipWidth() * 0.62f), 40);
    }

    /**
     * Draws the screen for GAMESTATE. The map, fight and loading branches also advance their
     * animations here, because update leaves them alone.
     */
    public void draw(Graphics g)
    {
        switch(GAMESTATE)
        {
        case STATE_LEVEL:
            DrawLevel(g);
            // The shop button is drawn where pointerPressed tests a 43x43 box on the map.
            if(ShopButton != null)
            {
                g.drawImage(ShopButton, (int)(GLLib.g.getClipWidth() * 0.8f), (int)(GLLib.g.getClipHeight() * 0.1f), 0);
            }
            ShowGold(g);
            break;
        case STATE_FIGHT:
            DrawFight(g);
            break;
        case STATE_PLAY:
            myWorld.draw(g);
            if(ShopButton != null)
            {
                g.drawImage(ShopButton, (int)(GLLib.g.getClipWidth() * 0.8f), (int)(GLLib.g.getClipHeight() * 0.1f), 0);
            }
            break;
        case STATE_DRAMA:
            myWorld.drawBg(g);
            myDrama.draw(g);
            break;
        case STATE_IGM:
            myWorld.drawBg(g);
            GameCanvas.IGM.Draw(g);
            // The menu's Back item acts inside Draw and leaves play (SetState(4)): the sub-state
            // is play's, set on the main menu it hid that menu (a black screen).
            if(!GameCanvas.IGM.m_visible && GameCanvas.getState() == 5)
            {
                GameCanvas.setStateSub(3);
            }
            break;
        case STATE_LOADING:

            {
                // Built on the first frame of a load. The background is a random actor image from
                // GameCanvas.ActorImages.
                if(loadingBgAnim == null)
                {
                    int imageId = cMath.Math_Rand(0, 6);
                    loadingBgAnim = zServiceAnim.AnimCreate(GameCanvas.ActorImages[imageId][0], GameCanvas.ActorImages[imageId][1]);
                    loadingBgAnim.SetAnim(0, -1);
                }

                // Creating the bar is what starts the loader thread. The load therefore begins
                // only once a frame is drawn in STATE_LOADING, and a new thread starts only after
                // unloadLoading has nulled the bar.
                if(loadingBarAnim == null)
                {
                    loadingBarAnim = zServiceAnim.AnimCreate("/loading.bmp", "/loading.png");
                    loadingBarAnim.SetAnim(0, -1);
                    loadCount = 100;
                    loadingThread = new Thread(loadingRunnable);
                    loadingThread.start();
                }

                if(loadingBgAnim != null)
                {
                    loadingBgAnim.SetPos(400, 240);
                    loadingBgAnim.Update();
                    loadingBgAnim.Render(g);
                }

                if(loadingBarAnim != null)
                {
                    loadingBarAnim.SetPos(400, 437);
                    loadingBarAnim.Update();
                    loadingBarAnim.Render(g);
                }
                // The black rect covers the unfinished right part of the bar, ending at x 546.
                // loadCount 80 gives a width of 233 (80/100*292 = 233.6, truncated), covering x
                // 313 to 546; at 0 nothing is covered.
                int width = (int)(loadCount / 100.0f * 292.0f);
                g.setColor(0x000000);
                g.fillRect(546 - width, 450, width, 8);
            }
            break;
        case STATE_SHOP:
            // The shop opened from play draws over the world and its UI, and the shop opened from
            // the map draws over the map, so the screen left behind stays visible beneath it.
            if(!isselecttoshop)
            {
                myWorld.drawBg(g);
                myWorld.DrawUI(g);
            }
            else
            {
                DrawLevel(g);
            }
            DrawShop(g);
            GameCanvas.setStateSub(3);
            break;

        }
    }

    /**
     * Needs initLevel's animations. Markers are drawn for every unlocked level, and the popup is
     * drawn over them when a marker has been tapped.
     */
    public void DrawLevel(Graphics g)
    {
        if(!isEnterNext)
        {
            levelBgAnim.Update();
            levelBgAnim.Render(g);

            for(int i = 0; i < GameCanvas.gameLevelNum; i++)
            {
                chessAnim.SetPos(chessPos[i][0], chessPos[i][1]);
                chessAnim.Render(g);
            }

            // The sword marks the newest unlocked level, marker gameLevelNum - 1.
            swordAnim.SetPos(chessPos[GameCanvas.gameLevelNum - 1][0], chessPos[GameCanvas.gameLevelNum - 1][1]);
            swordAnim.Update();
            swordAnim.Render(g);

            if(isLevelInfo)
            {

                infoBgAnim.Update();
                infoBgAnim.Render(g);
                infoTitleAnim.Update();
                infoTitleAnim.Render(g);
                infoEnterAnim.Update();
                infoEnterAnim.Render(g);
                infoBackAnim.Update();
                infoBackAnim.Render(g);

                infoStarAnim.Update();
                for(int i = 0; i < levelStarNum; i++)
                {
                    infoStarAnim.SetPos(starPos[i][0], starPos[i][1]);
                    infoStarAnim.Render(g);
                }


                GameCanvas.MainFont.SetBitmapFontColor(0xffffff);
                // The popup text is wrapped to 250 px and drawn at (290, 275) in white.
                String contentString = GameCanvas.MainFont.TextFitToFixedWidth(infoString, 250);
                GameCanvas.MainFont.DrawString(g, contentString, 290, 275, 0);
            }
        }
        else
        {
            // Nothing is drawn on this frame; EnterFight sets the level and switches to loading.
            // Example: after level 15, 15 + 1 is capped to 15, so level 15 is entered again.
            isEnterNext = false;
            EnterFight(Math.min(levelNumber + 1, 15));
        }
    }

    /**
     * Needs initFight's animations. It draws the tab column, the current tab's contents and,
     * during the tutorial, the guide step on top.
     */
    public void DrawFight(Graphics g)
    {
        fightBgAnim.SetPos(400, 240);
        fightBgAnim.Update();
        fightBgAnim.Render(g);
        fightBoxAnim.SetPos(fightPos[3][0], fightPos[3][1]);
        fightBoxAnim.Update();
        fightBoxAnim.Render(g);
        fightTitleAnim.SetPos(400, 50);
        fightTitleAnim.Update();
        fightTitleAnim.Render(g);
        // Tab k is drawn at y = 120 - 3 + 75k + 18 = 135 + 75k, at x 98; the start tab below is
        // shifted to (108, 390).
        fightWJOptionAnim.SetPos(fightPos[0][0] - 2, fightPos[0][1] - 3 + (fightPos[0][3] * 0) + (fightPos[0][3] >> 2));
        fightWJOptionAnim.Update();
        fightWJOptionAnim.Render(g);
        fightDJOptionAnim.SetPos(fightPos[0][0] - 2, fightPos[0][1] - 3 + (fightPos[0][3] * 1) + (fightPos[0][3] >> 2));
        fightDJOptionAnim.Update();
        fightDJOptionAnim.Render(g);
        fightJSOptionAnim.SetPos(fightPos[0][0] - 2, fightPos[0][1] - 3 + (fightPos[0][3] * 2) + (fightPos[0][3] >> 2));
        fightJSOptionAnim.Update();
        fightJSOptionAnim.Render(g);
        fightQJOptionAnim.SetPos(fightPos[0][0] - 2 + 10, fightPos[0][1] - 3 + (fightPos[0][3] * 3) + 30 + (fightPos[0][3] >> 2));
        fightQJOptionAnim.Update();
        fightQJOptionAnim.Render(g);
        // The highlight follows m_TitleID onto the same row as its tab.
        fightCurrentAnim.SetPos(fightPos[0][0] - 2, fightPos[0][1] - 3 + m_TitleID * fightPos[0][3] + (fightPos[0][3] >> 2));
        fightCurrentAnim.Update();
        fightCurrentAnim.Render(g);
        switch(m_TitleID)
        {
        case 0:
            // Each tab's contents appear only after the box transition, started by the tab change,
            // is over.
            if(fightBoxAnim.IsAnimOver())
            {
                int i = 0;
                for(i = 0; i < roleSum; i++)
                {
                    // Unlocked faces use anim i; the rest, up to 12, use anim 6. The grid is 6
                    // cells wide, so it shows two rows.
                    fightFaceAnim.SetAnim(0 + i, 1);
                    fightFaceAnim.SetPos(fightPos[2][0] + (i % 6) * fightPos[2][2], fightPos[2][1] + (i / 6) * fightPos[2][3]);
                    fightFaceAnim.Update();
                    fightFaceAnim.Render(g);
                }
                for(i = roleSum; i < 12; i++)
                {
                    fightFaceAnim.SetAnim(6, 1);
                    fightFaceAnim.SetPos(fightPos[2][0] + (i % 6) * fightPos[2][2], fightPos[2][1] + (i / 6) * fightPos[2][3]);
                    fightFaceAnim.Update();
                    fightFaceAnim.Render(g);
                }

                tipAnim1.Update();

                for(i = 0; i < roleCount; i++)
                {
                    if(i < selectCount)
                    {
                        // Slot i sits at x = 287 + 15 + 77i, y 200, e.g. slot 2 at (456, 200). The
                        // flag marks that general's face in the grid, 30 px right of and 18 px
                        // below the face's position.
                        roleAnimPlayers[i].SetPos(fightPos[1][0] + 15 + fightPos[1][2] * i, fightPos[1][1]);
                        roleAnimPlayers[i].Update();
                        roleAnimPlayers[i].Render(g);
                        fightFlagAnim.SetPos(fightPos[2][0] + (selectRoleId[i] % 6) * fightPos[2][2] + 30, fightPos[2][1] + (selectRoleId[i] / 6) * fightPos[2][3] + 18);
                        fightFlagAnim.Update();
                        fightFlagAnim.Render(g);
                    }
                    else
                    {
                        // An empty slot shows face anim 7 raised 30 px, with the warning tip over
                        // it until the tip finishes.
                        fightFaceAnim.SetAnim(7, 1);
                        fightFaceAnim.SetPos(fightPos[1][0] + 15 + fightPos[1][2] * i, fightPos[1][1] - 30);
                        fightFaceAnim.Update();
                        fightFaceAnim.Render(g);
                        tipAnim1.SetPos(fightPos[1][0] + 15 + fightPos[1][2] * i, fightPos[1][1] - 30);
                        if(!tipAnim1.IsAnimOver())
                        {
                            tipAnim1.Render(g);
                        }
                    }
                }

                if(!tipAnim2.IsAnimOver())
                {
                    tipAnim2.SetPos(400, 240);
                    tipAnim2.Update();
                    tipAnim2.Render(g);
                }

                fightLeftArrowAnim.Update();
                fightLeftArrowAnim.Render(g);
                fightRightArrowAnim.Update();
                fightRightArrowAnim.Render(g);
            }
            break;
        case 1:
            if(fightBoxAnim.IsAnimOver())
            {
                for(int i = 0; i < 5; i++)
                {
                    fightEnemyAnim[i].SetPos(fightPos[1][0] + 15 + fightPos[1][2] * i, fightPos[1][1]);
                    fightEnemyAnim[i].Update();
                    fightEnemyAnim[i].Render(g);
                }

                // Enemy info is wrapped to 400 px under the enemy portraits.
                GameCanvas.MainFont.SetBitmapFontColor(0xffffff);
                String contentString = GameCanvas.MainFont.TextFitToFixedWidth(enemyInfoString, 400);
                GameCanvas.MainFont.DrawString(g, contentString, fightPos[1][0] + 20, fightPos[1][1] + 70, 0);

            }
            break;
        case 2:
            if(fightBoxAnim.IsAnimOver())
            {
                // The advice is wrapped to 360 px and drawn 60 px above the slot row, with the
                // level's small map below it.
                String contentString = GameCanvas.MainFont.TextFitToFixedWidth(masterIdeaString, 360);
                GameCanvas.MainFont.SetBitmapFontColor(0xffffff);
                GameCanvas.MainFont.DrawString(g, contentString, fightPos[1][0], fightPos[1][1] - 60, 0);
                smallMapAnim.Update();
                smallMapAnim.Render(g);
            }
            break;
        }

        // The colour is reset to black after the tab's white text, so the guide dialogue draws in
        // black.
        GameCanvas.MainFont.SetBitmapFontColor(0x000000);

        // Odd steps point at face 3 and then at tabs 1, 2 and 3; the hand for tab k sits at (200,
        // 138 + 75k). Step 8, reached after the start tap, has no case, so the guide then draws
        // nothing.
        if(isGuide)
        {
            switch(guideIndex)
            {
            case 0:
                guanyuAnim.Update();
                guanyuAnim.Render(g);
                duihuakuangAnim.Update();
                duihuakuangAnim.Render(g);
                String contentString = GameCanvas.MainFont.TextFitToFixedWidth(teachText[0], 270);
                GameCanvas.MainFont.DrawString(g, contentString, 195, 109, 0);
                break;
            case 1:
                // Face 3 is column 3 of row 0: (320 + 210, 280) = (530, 280), with the hand 60 px
                // to its right.
                teachCurAnim.SetPos(fightPos[2][0] + fightPos[2][2] * 3, fightPos[2][1] + fightPos[2][3] * 0);
                teachCurAnim.Update();
                teachCurAnim.Render(g);
                teachHandAnim.SetPos(fightPos[2][0] + fightPos[2][2] * 3 + 60, fightPos[2][1] + fightPos[2][3] * 0);
                teachHandAnim.Update();
                teachHandAnim.Render(g);
                break;
            case 2:
                guanyuAnim.Update();
                guanyuAnim.Render(g);
                duihuakuangAnim.Update();
                duihuakuangAnim.Render(g);
                contentString = GameCanvas.MainFont.TextFitToFixedWidth(teachText[1], 270);
                GameCanvas.MainFont.DrawString(g, contentString, 195, 109, 0);
                break;
            case 3:
                teachHandAnim.SetPos(fightPos[0][0] + 100, fightPos[0][1] + fightPos[0][3] * 1 + (fightPos[0][3] >> 2));
                teachHandAnim.Update();
                teachHandAnim.Render(g);
                break;
            case 4:
                guanyuAnim.Update();
                guanyuAnim.Render(g);
                duihuakuangAnim.Update();
                duihuakuangAnim.Render(g);
                contentString = GameCanvas.MainFont.TextFitToFixedWidth(teachText[2], 270);
                GameCanvas.MainFont.DrawString(g, contentString, 195, 109, 0);
                break;
            case 5:
                teachHandAnim.SetPos(fightPos[0][0] + 100, fightPos[0][1] + fightPos[0][3] * 2 + (fightPos[0][3] >> 2));
                teachHandAnim.Update();
                teachHandAnim.Render(g);
                break;
            case 6:
                guanyuAnim.Update();
                guanyuAnim.Render(g);
                duihuakuangAnim.Update();
                duihuakuangAnim.Render(g);
                contentString = GameCanvas.MainFont.TextFitToFixedWidth(teachText[3], 270);
                GameCanvas.MainFont.DrawString(g, contentString, 195, 109, 0);
                break;
            case 7:
                teachHandAnim.SetPos(fightPos[0][0] + 100, fightPos[0][1] + fightPos[0][3] * 3 + (fightPos[0][3] >> 2));
                teachHandAnim.Update();
                teachHandAnim.Render(g);
                break;
            }
        }
    }

    /**
     * Keys are handled only while the in-game menu is shown.
     */
    public void keyPressed(int keyCode)
    {
        switch(GAMESTATE)
        {
        case STATE_IGM:
            GameCanvas.IGM.keyPressed(keyCode);
            break;
        }
    }

    public void keyReleased(int keyCode)
    {
    }

    /**
     * Shifts the selection left by one from index i, after letting the removed general's anim go.
     * The last used slot keeps its old id but no anim, and only the caller's selectCount-- drops it
     * from view.
     */
    public void againRoleList(int i)
    {
        // Example: ids {4, 1, 7} with selectCount 3, removing index 0, gives {1, 7, 7}. The
        // animations shift the same way and slot 2 is set to null; the caller then lowers
        // selectCount to 2.
        zServiceAnim.AnimDestroy(roleAnimPlayers[i], true, true);
        while(i < selectCount)
        {
            if(i + 1 < selectCount)
            {
                selectRoleId[i] = selectRoleId[i + 1];
                roleAnimPlayers[i] = roleAnimPlayers[i + 1];
            }
            else
                roleAnimPlayers[i] = null;
            i++;
        }
    }

    /**
     * Sets levelNumber and queues a load. Level 1 always goes to its drama with generals 0, 1 and
     * 2 and no pick screen; the other levels go to the fight screen.
     */
    public void EnterFight(int level)
    {
        levelNumber = level;
        switch(levelNumber)
        {
        case 1:
            selectRoleId = new int[]
                           {
                               0, 1, 2
                           };
            setLoadingState(STATE_DRAMA);
            break;
        default:
            setLoadingState(STATE_FIGHT);
            break;
        }
    }

    /**
     * Routes a tap by GAMESTATE. Map, fight and shop taps are handled here; play and drama taps go
     * to their own objects.
     */
    public void pointerPressed(int x, int y)
    {
        switch(GAMESTATE)
        {
        case STATE_LEVEL:
        {
            // The shop button opens the shop without a load. The break leaves the switch, so the
            // map beneath gets no part of this tap.
            int _x = (int)(GLLib.g.getClipWidth() * 0.8f), _y = (int)(GLLib.g.getClipHeight() * 0.1f);
            if(x >= _x && y >= _y && x <= _x + 43 && y <= _y + 43)
            {
                setGameState(STATE_SHOP);
                isselecttoshop = true;
                break;
            }
            // Leaves to GameCanvas state 4 with no load after closing the menu. The same tap is
            // still checked against the rects below.
            if(cTouch.Math_PointInRect(x, y, POINTERRECT[POINTERRECT_RSK]))
            {
                if(GameCanvas.s_SoundOn) clickSound.Play(1);
                GameCanvas.IGM.Close();
                GameCanvas.IGM.Finalize();
                GameCanvas.SetState(4);
            }
            // Enter and back are tested one after the other, not as alternatives.
            if(isLevelInfo)
            {
                if(cMath.Math_PointInRect(x, y, POINTERRECT[POINTERRECT_ENTER]))
                {
                    if(GameCanvas.s_SoundOn) clickSound.Play(1);
                    EnterFight(selectLevel);
                }
                if(cMath.Math_PointInRect(x, y, POINTERRECT[POINTERRECT_BACK]))
                {
                    if(GameCanvas.s_SoundOn) clickSound.Play(1);
                    isLevelInfo = false;
                }
            }
            else
            {
                // There is no break, so where two markers' 90x90 boxes overlap, such as markers 6
                // and 7, the later level wins.
                for(int i = 0; i < GameCanvas.gameLevelNum; i++)
                {
                    if(cMath.Math_PointInRect(x, y, new int[]
                    {
                        chessPos[i][0] - 45, chessPos[i][1] - 45, 90, 90
                    }))
                    {
                        if(GameCanvas.s_SoundOn) clickSound.Play(1);
                        isLevelInfo = true;
                        levelStarNum = GameCanvas.LEVELSTAR[i];
                        infoTitleAnim.SetAnim(i, -1);
                        infoString = LEVEL_INFO.arrInfo[i][0];
                        selectLevel = i + 1;
                    }

                }
            }
        }
        break;
        case STATE_FIGHT:
        {
            // Goes back to the map through a load; the tap still goes on to the tab and grid
            // checks below.
            if(cTouch.Math_PointInRect(x, y, POINTERRECT[POINTERRECT_RSK]))
            {
                setLoadingState(STATE_LEVEL);
            }
            if(isGuide)
            {
                // During the tutorial only the control the current step points at responds; even
                // steps advance on any tap.
                switch(guideIndex)
                {
                case 0:
                case 2:
                case 4:
                case 6:
                    guideIndex++;
                    break;
                case 1:
                {
                    // Half a cell is added so that the cell around each face's position maps to
                    // its index. Example: a tap at (400, 390) gives offx 115 and offy 160, so X 1,
                    // Y 1 and k = 7.
                    int offx = x - fightPos[2][0] + (fightPos[2][2] >> 1);
                    int offy = y - fightPos[2][1] + (fightPos[2][3] >> 1);
                    int X = offx / fightPos[2][2];
                    int Y = offy / fightPos[2][3];

                    // Integer division truncates toward zero, so without the offx >= 0 check a tap
                    // up to 69 px left of the grid would land in column 0.
                    if(X < 6 && offx >= 0)
                    {
                        if(Y <= 2 && offy >= 0)
                        {
                            int k = X + (Y * 6);
                            // Only general 3 is accepted at this step, filling the fourth slot.
                            if(k == 3)
                            {
                                guideIndex++;
                                selectRoleId[selectCount] = k;
                                if(GameCanvas.s_SoundOn) clickSound.Play(1);
                                roleAnimPlayers[selectCount] = zServiceAnim.AnimCreate("/tower" + k + ".bmp", "/tower" + k + ".png");
                                roleAnimPlayers[selectCount].SetAnim(0, 0);
                                selectCount++;
                            }
                        }
                    }
                }
                break;
                case 3:
                case 5:
                case 7:
                {
                    // Steps 3, 5 and 7 accept only the tab after m_TitleID, so the tutorial walks
                    // through tabs 1, 2 and 3 in order.
                    int[] rect =
                    {
                        fightPos[0][0], fightPos[0][1] + ((m_TitleID + 1) * fightPos[0][3]), 229, 50
                    };
                    if(m_TitleID + 1 == 3)
                    {
                        rect[0] += 10;
                        rect[3] = 80;
                    }
                    // The tap's x is shifted by half the 229 width, so the box covers screen x
                    // from -14 to 215, centred on the tab's x of 100.
                    if(cMath.Math_PointInRect((rect[2] >> 1) + x, y, rect))
                    {
                        switch(m_TitleID + 1)
                        {
                        case 1:
                            if(GameCanvas.s_SoundOn) clickSound.Play(1);
                            fightBoxAnim.SetAnim(4, 1);
                            m_TitleID++;
                            guideIndex++;
                            break;
                        case 2:
                            if(GameCanvas.s_SoundOn) clickSound.Play(1);
                            fightBoxAnim.SetAnim(5, 1);
                            m_TitleID++;
                            guideIndex++;
                            break;
                        case 3:
                            if(GameCanvas.s_SoundOn) clickSound.Play(1);
                            // The battle starts only when every slot is filled; otherwise the view
                            // returns to the generals tab and both warnings replay.
                            if(selectCount == roleCount)
                            {
                                m_TitleID++;
                                setLoadingState(STATE_DRAMA);
                                fightBoxAnim.SetAnim(0, 1);
                            }
                            else
                            {
                                if(m_TitleID != 0)
                                {
                                    fightBoxAnim.SetAnim(3, 1);
                                    m_TitleID = 0;
                                }
                                tipAnim1.SetAnim(0, 3);
                                tipAnim2.SetAnim(1, 1);
                            }
                            // Advances even when the start fails, leaving the tutorial at step 8,
                            // where no step is drawn.
                            guideIndex++;
                            break;
                        }
                    }
                }
                break;
                }
            }
            else
            {
                // Rows 0–3 are tabs 0–2 and the start button, which is 10 px further right and 80
                // px tall, covering y 345 to 425.
                for(int i = 0; i < 4; i++)
                {
                    int[] rect =
                    {
                        fightPos[0][0], fightPos[0][1] + (i * fightPos[0][3]), 229, 50
                    };
                    if(i == 3)
                    {
                        rect[0] += 10;
                        rect[3] = 80;
                    }
                    if(cMath.Math_PointInRect((rect[2] >> 1) + x, y, rect))
                    {
                        // Tapping the tab already shown does nothing.
                        if(m_TitleID != i)
                        {
                            switch(i)
                            {
                            case 0:
                                if(GameCanvas.s_SoundOn) clickSound.Play(1);
                                fightBoxAnim.SetAnim(3, 1);
                                m_TitleID = i;
                                break;
                            case 1:
                                if(GameCanvas.s_SoundOn) clickSound.Play(1);
                                fightBoxAnim.SetAnim(4, 1);
                                m_TitleID = i;
                                break;
                            case 2:
                                if(GameCanvas.s_SoundOn) clickSound.Play(1);
                                fightBoxAnim.SetAnim(5, 1);
                                m_TitleID = i;
                                break;
                            case 3:
                                if(GameCanvas.s_SoundOn) clickSound.Play(1);
                                if(selectCount == roleCount)
                                {
                                    m_TitleID = i;
                                    setLoadingState(STATE_DRAMA);
                                    fightBoxAnim.SetAnim(0, 1);
                                }
                                else
                                {
                                    if(m_TitleID != 0)
                                    {
                                        fightBoxAnim.SetAnim(3, 1);
                                        m_TitleID = 0;
                                    }
                                    tipAnim1.SetAnim(0, 3);
                                    tipAnim2.SetAnim(1, 1);
                                }
                                break;
                            }
                        }
                    }
                }

                switch(m_TitleID)
                {
                case 0:
                {
                    System.out.println("选择武将");
                    int offx = x - fightPos[2][0] + (fightPos[2][2] >> 1);
                    int offy = y - fightPos[2][1] + (fightPos[2][3] >> 1);
                    int X = offx / fightPos[2][2];
                    int Y = offy / fightPos[2][3];

                    if(X < 6 && offx >= 0)
                    {
                        if(Y <= 2 && offy >= 0)
                        {
                            int k = X + (Y * 6);
                            // Y up to 2 allows a third row, but k < roleSum stops any face that is
                            // not unlocked from being picked.
                            if(k < roleSum)
                            {
                                if(GameCanvas.s_SoundOn) clickSound.Play(1);
                                // a second tap on a selected general deselects it
                                boolean found = false;
                                // A second tap on a selected general deselects it by shifting the
                                // later slots down.
                                for(int n = 0; n < selectCount; n++)
                                {
                                    if(k == selectRoleId[n])
                                    {
                                        againRoleList(n);
                                        selectCount--;
                                        found = true;
                                        break;
                                    }
                                }
                                // When every slot is full, a new face is ignored until a slot is
                                // freed.
                                if(!found && selectCount < roleCount)
                                {
                                    selectRoleId[selectCount] = k;
                                    roleAnimPlayers[selectCount] = zServiceAnim.AnimCreate("/tower" + k + ".bmp", "/tower" + k + ".png");
                                    roleAnimPlayers[selectCount].SetAnim(0, 0);
                                    selectCount++;
                                }
                            }
                        }
                    }
                }
                break;
                case 1:
                    System.out.println("敌军信息");
                    break;
                case 2:
                    System.out.println("军师建议");
                    break;
                }
            }
        }
        break;
        case STATE_PLAY:
            myWorld.pointerPressed(x, y);
            break;
        case STATE_DRAMA:
            myDrama.pointerPressed(x, y);
            break;
        case STATE_SHOP:ShopPointerpressed(x, y);
            break;
        }
    }

    /**
     * Release and drag events go only to play and drama; the map, fight and shop screens act on
     * press alone.
     */
    public void pointerReleased(int x, int y)
    {
        switch(GAMESTATE)
        {
        case STATE_PLAY:
            myWorld.pointerReleased(x, y);
            break;
        case STATE_DRAMA:
            myDrama.pointerReleased(x, y);
            break;
        }
    }

    public void pointerDragged(int x, int y)
    {
        switch(GAMESTATE)
        {
        case STATE_PLAY:
            myWorld.pointerDragged(x, y);
            break;
        case STATE_DRAMA:
            myDrama.pointerDragged(x, y);
            break;
        }
    }

    private zAnimPlayer loadingBgAnim;
    private zAnimPlayer loadingBarAnim;

    public Thread loadingThread;
    /**
     * Body of the loader thread started from draw's LOADING branch.
     */
    public Runnable loadingRunnable = new Runnable()
    {
        public void run()
        {
            try
            {
                zPlay.this.loading();
                // Holds the bar at 20 for 300 ms, then empties it for 50 ms before switching, so
                // the finished bar is seen.
                Thread.sleep(300);
                loadCount = 0;
                Thread.sleep(50);
                // GAMESTATE is switched first and the loading animations freed last, so the next
                // LOADING frame finds them null and rebuilds them.
                GAMESTATE = targetState;
                if(GAMESTATE == STATE_DRAMA)
                {
                    // A newly loaded drama is started going forward before it is first shown.
                    myDrama.setNowDrama(sgDrama.GAME_FORWARD);
                }
                zPlay.this.unloadLoading();
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    };
    /**
     * Dialogue box and portrait for the level-2 tutorial, created only on that run and freed by
     * unloadFight.
     */
    private zAnimPlayer duihuakuangAnim;
    private zAnimPlayer guanyuAnim;
}

/*
 * Runs one playable stage of the game. bind loads the shared and stage-specific sprites, restores
 * or resets stage and health, and builds the pickups, enemies, player, tile map and, on stage 2,
 * the boss. Each paint call is one frame and picks exactly one mode: story intro, scripted dialog,
 * in-game menu, pause, stage-clear countdown, death countdown, or normal play. handleKey and
 * keyReleased only set KeyState flags and the static menu state, which paint reads on the next
 * frame. Finishing or leaving a stage nulls the game objects, releases the per-stage sprites and
 * hands control to canvas.loader.
 */
import java.util.Vector;

public final class GameScene extends Screen {
	public static int[] blockedEvents;
	/**
	 * cameraX, cameraY, offsetX and offsetY are passed to mapView.draw every frame; resetCamera
	 * sets cameraY to the stage's start value and zeroes the others.
	 */
	public static int offsetX;
	public static int offsetY;
	public static int cameraX;
	public static int cameraY;
	/**
	 * First map sprite of the current stage, handed to TileMap.load as its tile sheet.
	 */
	private static Sprite tileSet;
	
	/**
	 * sprite0 to sprite14 are filled in bind from loadSprite indices 0 to 14, matching the first
	 * fifteen resourcePaths entries.
	 */
	public static Sprite sprite0 ;
	public static Sprite sprite1 ;
	public static Sprite sprite2 ;
	public static Sprite sprite3 ;
	public static Sprite sprite4 ;
	public static Sprite sprite5 ;
	public static Sprite sprite6 ;
	public static Sprite sprite7 ;
	public static Sprite sprite8 ;
	public static Sprite sprite9 ;
	public static Sprite sprite10 ;
	public static Sprite sprite11 ;
	public static Sprite sprite12 ;
	public static Sprite sprite13 ;
    public static Sprite sprite14 ;
	private static Sprite spriteLives ;
	private static Sprite spritePickup ;
	public static Sprite spriteSpecial ;
	private static Sprite spriteWin ;
	private static Sprite spriteStageClear ;
	private static Sprite spriteHint ;
	public static Sprite spriteMaster ;
	public static Sprite spriteExplosion ;
	private static Sprite spritePlayerHead ;
	private static Sprite spriteMasterHead ;
	private static Sprite spriteSky ;
	public static Sprite spriteSpecialEffect ;
	/**
	 * Per-stage sprites: two entries in stages 0 and 1 (tiles, sky), six in stage 2 (tiles, four
	 * boss images, sky); unloadSprites releases them.
	 */
	private Sprite[] mapSprites;
	/**
	 * Always five slots; stages 0 and 2 fill 0 to 3, stage 1 fills 0 to 4.
	 */
	private Sprite[] enemySprites;
	/**
	 * Always six slots; stage 0 fills 0 to 4, stages 1 and 2 fill all six and share slot 5 as
	 * spriteExplosion.
	 */
	private Sprite[] bossSprites;
	private TileMap mapView;
	private PlayerCharacter player;
	private Boss boss;
	private Enemies enemies;	
	public static BulletList bullets;
	/**
	 * While true, paint runs the conversation branch instead of play; the conversation endings
	 * here only ever set it false.
	 */
	public static boolean dialogActive = false;
	/**
	 * True from bind until the intro has shown for 51 frames; handleKey drops presses meanwhile.
	 */
	public static boolean introActive = true;
	/**
	 * Frame counter shared by the stage-clear and death countdowns; bind resets it to 0.
	 */
	private static int frameTimer;
	private static int introTimer = 0;
	/**
	 * Position within the current conversation, also used by drawOption to pick the portrait; each
	 * conversation sets it back to 0 when it ends.
	 */
	private int dialogStep;
	/**
	 * optionX/optionY/optionW/optionH with textOffsetX/textOffsetY only lay out the health icons:
	 * entry i is icon i's screen spot, size and source spot in spriteLives, e.g. icon 0 is 18×13
	 * at (8,36) taken from (51,0).
	 */
	private int[] optionX;
	private int[] optionY;
	private int[] textOffsetX;
    private int[] textOffsetY;
    private int[] optionW;
    private int[] optionH;
    /**
     * Chooses which stage 0 conversation paint runs (index 0 tutorial, index 1 guard); each ending
     * clears its own flag, and stages 1 and 2 clear index 1.
     */
    public static boolean[] dialogDone = new boolean[2];
    /**
     * Three dialog-box sizes, smallest first: 35×11 at (71,22), 88×27 at (44,14), then the full
     * 240×60 band at the top.
     */
    private int[] barX;
    private int[] barY;
    private int[] barW;
    private int[] barH;
	/**
	 * Index 0 to 2 into the bar arrays; drawOption raises it once per call.
	 */
	private int optionIndex ;
	/**
	 * Lines shown in the dialog box; null makes the next dialog frame pick the conversation's
	 * first text.
	 */
	private String[] currentText ;
	private String[] textIntro ;
	private String[] textIntroTwo ;
	private String[] textTaskOne ;
	private String[] textTaskTwo ;
	private String[] textTaskThree ;
	private String[] textTaskFour ;
	private String[] textTaskFive ;
	private String[] textGuardOne ;
	private String[] textGuardTwo 	;
	private String[] textHouseOne ;
	private String[] textHouseTwo ;
	private String[] textHouseThree ;
	private String[] textHouseFour ;
	private String[] textHouseFive ;
	private String[] textBossOne ;
	private String[] textBossTwo ;
	private String[] textStoryOne ;
	private String[] textStoryTwo;
	private String[] textStoryThree;
	private String[] textEndOne ;
	private String[] textEndTwo;
	/**
	 * Pixels the intro text has risen; grows by 4 each drawTextAt or drawTextLines call and wraps
	 * to 0 past the screen height.
	 */
	private int textScroll;

	/**
	 * Menu page: 0 the entry list, 2 MenuScreen.introLines, 3 MenuScreen.aboutLines, 4 the quit
	 * confirmation; 1 is never assigned here. Being static, it survives a rebind.
	 */
	private static int phase = 0;
    public static int menuIndex = 0;
    /**
     * True while a dialog is on screen so menu keys are ignored; see the dialog branch of paint.
     */
    private boolean busy = false;
	

    /**
     * Fills the fixed layout tables and story texts and queues 25 image paths; no canvas exists
     * yet, so all sprite loading waits for bind.
     */
    public GameScene() {
        dialogStep = 0;
        optionX = new int[]{8, 0, 0, 23, 39};
        optionY = new int[]{36, 24, 1, 0, 7};
        textOffsetX = new int[]{51, 69, 51, 74, 74};
        textOffsetY = new int[]{0, 0, 17, 17, 29, 69};
        optionW = new int[]{18, 13, 23, 19, 12};
        optionH = new int[]{13, 17, 22, 12, 19};
        barX = new int[]{71, 44, 0};
        barY = new int[]{22, 14, 0};
        barW = new int[]{35, 88, 240};
        barH = new int[]{11, 27, 60};
        optionIndex = 0;
        currentText = null;
        textIntro = new String[]{"师父，你怎么来了？"};
        textIntroTwo = new String[]{"来教你如何运用手中的", "神仙索飞檐走壁."};
        textTaskOne = new String[]{"此物刚获不久,没有研", "究还望师傅予以明示."};
        textTaskTwo = new String[]{"按2,3键抛出绳索。", "（请遵提示,按键）"};
        textTaskThree = new String[]{" 按2键上收缩绳索到", "屋顶.(请遵提示)"};
        textTaskFour = new String[]{"按2键上翻上屋檐.", "（请遵提示按键）"};
        textTaskFive = new String[]{"多谢师父指点。"};
        textGuardOne = new String[]{"师父您怎么又来了?"};
        textGuardTwo = new String[]{"小子！前面就是出口，", "过了此处,前面会更加危险", "你要小心了。"};
        textHouseOne = new String[]{"这栋房子就是井岛", "太郎的住所。"};
        textHouseTwo = new String[]{"他命不长了"};
        textHouseThree = new String[]{"樱花的美丽只有一瞬"};
        textHouseFour = new String[]{"师父这话什么意思？"};
        textHouseFive = new String[]{"哎。。休提"};
        textBossOne = new String[]{"你的身份已经暴露了", "行动更加困难,所以你要", "速战速决。"};
        textBossTwo = new String[]{"最终使命,我明白了。"};
        textStoryOne = new String[]{"经过我地下党组织严密", "侦查，日本侵华头目委", "派亲信井岛太郎以经商", "为名打入我城市内部，", "组织命令你刺杀他！"};
        textStoryTwo = new String[]{"已经成功接近井岛太郎", "的住所了，你需要更加", "小心，不要暴露身份。"};
        textStoryThree = new String[]{"眼前的房子就是井岛太", "郎的住所，你的最终使", "命就是杀死井岛太郎，", "破坏他侵华的野心。"};
        textEndOne = new String[]{"组织上交给我的任务，", "还没有完成，出身未", "捷身先死。"};
        textEndTwo = new String[]{"井岛太郎已被成功杀，", "死他们侵略中华的阴", "谋暂时告一段落。"};
        textScroll = 0;
        resourcePaths = new Vector<>();
        resourcePaths.addElement("/res/player_stand.png");
        resourcePaths.addElement("/res/player_walk.png");
        resourcePaths.addElement("/res/player_spuat.png");
        resourcePaths.addElement("/res/player_stand_fire.png");
        resourcePaths.addElement("/res/player_spuat_fire.png");
        resourcePaths.addElement("/res/player_send_up_rope.png");
        resourcePaths.addElement("/res/player_send_tilted_rope.png");
        resourcePaths.addElement("/res/player_sky_turn.png");
        resourcePaths.addElement("/res/player_up.png");
        resourcePaths.addElement("/res/player_down.png");
        resourcePaths.addElement("/res/player_fang.png");
        resourcePaths.addElement("/res/player_bullet.png");
        resourcePaths.addElement("/res/gou.png");
        resourcePaths.addElement("/res/player_fall.png");
        resourcePaths.addElement("/res/player_dead.png");
        resourcePaths.addElement("/res/UI.png");
        resourcePaths.addElement("/res/loose.png");
        resourcePaths.addElement("/res/good.png");
        resourcePaths.addElement("/res/player_dazhao.png"); //大招精灵
        resourcePaths.addElement("/res/player_dazhao_tool.png"); //大招技能精灵
        resourcePaths.addElement("/res/player_head.png"); // 头像
        resourcePaths.addElement("/res/master_head.png"); //师傅头像
       
        resourcePaths.addElement("/res/master.png"); //师傅
        resourcePaths.addElement("/res/winscreen.png") ;//通关胜利界面
        resourcePaths.addElement("/res/biao.png") ;//提示标签
    }

    /**
     * Must run before paint or handleKey: it sets canvas and graphics, which every other method
     * uses, and creates player, enemies and mapView, which paint dereferences.
     */
    public final void bind(GameCanvas canvas) {
        this.canvas = canvas;
        this.graphics = this.canvas.graphics;
        // Menu choice 0 starts a game, but stage and health are only reset when
        // GameCanvas.resetProgress is set; the stage-clear path clears it so the next stage keeps
        // its health.
        if (MenuScreen.selectedIndex == 0) {
            if (GameCanvas.resetProgress) {
                GameCanvas.stage = 0;
                GameCanvas.health = 5;
                dialogStep = 0;
            }
            introActive = true;
            introTimer = 0;
        } else if (MenuScreen.selectedIndex == 1) {
            // Continue: a saved "gametop" record such as "1#3" splits into ["1", "3"], giving
            // stage 1 and health 3; a record with a single part starts over at stage 0 with 5
            // health. A non-numeric part makes Integer.parseInt throw NumberFormatException.
            if (RecordStorage.split(RecordStorage.loadString("gametop"), "#").length > 1) {
                String[] parts = RecordStorage.split(RecordStorage.loadString("gametop"), "#");
                GameCanvas.stage = Integer.parseInt(parts[0]);
                GameCanvas.health = Integer.parseInt(parts[1]);
                introActive = true;
                introTimer = 0;
            } else {
                GameCanvas.stage = 0;
                GameCanvas.health = 5;
                dialogStep = 0;
                introActive = true;
                introTimer = 0;
            }
            // Resetting the choice to 0 sends every later bind, such as the reload for the next
            // stage, through the new-game branch where resetProgress decides.
            MenuScreen.selectedIndex = 0;
        }
        // Run flags and every KeyState flag are cleared so a key held when the previous screen
        // ended does not carry into this stage.
        GameCanvas.paused = false;
        GameCanvas.stageComplete = false;
        GameCanvas.playerDead = false;
        GameCanvas.menuOpen = false;
        KeyState.left = false;
        KeyState.right = false;
        KeyState.up = false;
        KeyState.down = false;
        KeyState.num1 = false;
        KeyState.num3 = false;
        KeyState.num7 = false;
        KeyState.fire = false;
        frameTimer = 0;
        // Indices 0 to 24 follow the order of the constructor's resourcePaths entries: 15 is
        // UI.png for spriteLives, 24 is biao.png for spriteHint.
        sprite0 = this.canvas.loadSprite(0);
        sprite1 = this.canvas.loadSprite(1);
        sprite2 = this.canvas.loadSprite(2);
        sprite3 = this.canvas.loadSprite(3);
        sprite4 = this.canvas.loadSprite(4);
        sprite5 = this.canvas.loadSprite(5);
        sprite6 = this.canvas.loadSprite(6);
        sprite7 = this.canvas.loadSprite(7);
        sprite8 = this.canvas.loadSprite(8);
        sprite9 = this.canvas.loadSprite(9);
        sprite10 = this.canvas.loadSprite(10);
        sprite11 = this.canvas.loadSprite(11);
        sprite12 = this.canvas.loadSprite(12);
        sprite13 = this.canvas.loadSprite(13);
        sprite14 = this.canvas.loadSprite(14);
        spriteLives = this.canvas.loadSprite(15);
        spriteWin = this.canvas.loadSprite(16);
        spritePickup = this.canvas.loadSprite(17);
        spriteSpecial = this.canvas.loadSprite(18);
        spriteSpecialEffect = this.canvas.loadSprite(19);
        spritePlayerHead = this.canvas.loadSprite(20);
        spriteMasterHead = this.canvas.loadSprite(21);
        spriteMaster = this.canvas.loadSprite(22);
        spriteStageClear = this.canvas.loadSprite(23);
        spriteHint = this.canvas.loadSprite(24);
        blockedEvents = new int[]{1};
        textScroll = 0;
        // Every slot gets a Sprite object even if the stage loads nothing into it, so
        // unloadSprites can call release on each entry without a null check.
        this.mapSprites = new Sprite[2];

        int i;
        for(i = 0; i < 2; ++i) {
            this.mapSprites[i] = new Sprite();
        }

        this.enemySprites = new Sprite[5];

        for(i = 0; i < 5; ++i) {
            this.enemySprites[i] = new Sprite();
        }

        this.bossSprites = new Sprite[6];

        for(i = 0; i < 6; ++i) {
            this.bossSprites[i] = new Sprite();
        }

        if (GameCanvas.stage == 0) {
            this.mapSprites = new Sprite[2];

            for(i = 0; i < 2; ++i) {
                this.mapSprites[i] = new Sprite();
            }

            this.mapSprites[0].load("/res/map0.png");
            this.mapSprites[1].load("/res/beijing.png");
            // spriteSky is the image the intro draws; it is always the last map sprite of the
            // stage.
            spriteSky = this.mapSprites[1];
            this.enemySprites[0].load("/res/enemy0_walk.png");
            this.enemySprites[1].load("/res/enemy0_attack.png");
            this.enemySprites[2].load("/res/enemy0_fall.png");
            this.enemySprites[3].load("/res/enemy0_dead.png");
            this.bossSprites[0].load("/res/enemy1_spuer.png");
            this.bossSprites[1].load("/res/enemy1_attack.png");
            this.bossSprites[2].load("/res/enemy1_fall.png");
            this.bossSprites[3].load("/res/enemy1_dead.png");
            this.bossSprites[4].load("/res/jian.png");
        } else if (GameCanvas.stage == 1) {
            this.mapSprites = new Sprite[2];

            for(i = 0; i < 2; ++i) {
                this.mapSprites[i] = new Sprite();
            }

            this.mapSprites[0].load("/res/map1.png");
            this.mapSprites[1].load("/res/beijing.png");
            spriteSky = this.mapSprites[1];
            this.enemySprites[0].load("/res/enemy1_spuer.png");
            this.enemySprites[1].load("/res/enemy1_attack.png");
            this.enemySprites[2].load("/res/enemy1_fall.png");
            this.enemySprites[3].load("/res/enemy1_dead.png");
            this.enemySprites[4].load("/res/jian.png");
            this.bossSprites[0].load("/res/enemy2_spuer.png");
            this.bossSprites[1].load("/res/enemy2_attack.png");
            this.bossSprites[2].load("/res/enemy2_fall.png");
            this.bossSprites[3].load("/res/enemy2_dead.png");
            this.bossSprites[4].load("/res/bolm.png");
            this.bossSprites[5].load("/res/xiaoguo.png");
            // spriteExplosion is assigned only in stages 1 and 2.
            spriteExplosion = this.bossSprites[5];
        } else if (GameCanvas.stage == 2) {
            this.mapSprites = new Sprite[6];

            for(i = 0; i < 6; ++i) {
                this.mapSprites[i] = new Sprite();
            }

            this.mapSprites[0].load("/res/map2.png");
            this.mapSprites[1].load("/res/boss.png");
            this.mapSprites[2].load("/res/boss_see.png");
            this.mapSprites[3].load("/res/boss_fall.png");
            this.mapSprites[4].load("/res/boss_dead.png");
            this.mapSprites[5].load("/res/beijing.png");
            spriteSky = this.mapSprites[5];
            this.enemySprites[0].load("/res/enemy0_walk.png");
            this.enemySprites[1].load("/res/enemy0_attack.png");
            this.enemySprites[2].load("/res/enemy0_fall.png");
            this.enemySprites[3].load("/res/enemy0_dead.png");
            this.bossSprites[0].load("/res/enemy2_spuer.png");
            this.bossSprites[1].load("/res/enemy2_attack.png");
            this.bossSprites[2].load("/res/enemy2_fall.png");
            this.bossSprites[3].load("/res/enemy2_dead.png");
            this.bossSprites[4].load("/res/bolm.png");
            this.bossSprites[5].load("/res/xiaoguo.png");
            spriteExplosion = this.bossSprites[5];
        }

        tileSet = this.mapSprites[0];
        // enemies is built before player and mapView because both constructors take it.
        bullets = new BulletList(this.canvas, spritePickup);
        enemies = new Enemies(this.canvas, this.enemySprites, this.bossSprites);
        player = new PlayerCharacter(this.canvas, enemies);
        // Start values per stage: stage 0 uses cameraY 10 and player (50,150), stage 1 cameraY 9
        // and (50,154), stage 2 cameraY 4 and (25,137).
        if (GameCanvas.stage == 0) {
            resetCamera(0, 10, 0, 0);
            PlayerCharacter.setPosition(50, 150);
        } else if (GameCanvas.stage == 1) {
            resetCamera(0, 9, 0, 0);
            PlayerCharacter.setPosition(50, 154);
        } else if (GameCanvas.stage == 2) {
            resetCamera(0, 4, 0, 0);
            PlayerCharacter.setPosition(25, 137);
        }

        this.mapView = new TileMap(this.canvas, enemies);
        this.mapView.load(GameCanvas.stage, tileSet);
        // Only stage 2 constructs a boss, built from map sprites 1 to 4; paint keeps Boss.active
        // off in the other stages.
        if (GameCanvas.stage == 2) {
            this.boss = new Boss(this.canvas, this.mapSprites[1], this.mapSprites[2], this.mapSprites[3], this.mapSprites[4], 20);
        }

    }
	
	/**
	 * Frees the canvas's images once a canvas has been bound; before the first bind it does
	 * nothing.
	 */
	public final void refresh() {
		if (this.canvas != null) {
			this.canvas.releaseImages();
		}
	}
	
	public final void handleKey(int key) {
		// Presses are dropped during the intro; keyReleased has no such check, so a release still
		// clears its flag.
		if (introActive) {
			return;
		}

		switch(key) {
			// Each direction takes two codes; 50, 52, 54 and 56 are the character codes of '2',
			// '4', '6' and '8'. Up and down also move the menu highlight in phase 0 and scroll the
			// text in phase 2.
			case 1:
			case 50:
				KeyState.up = true;
				switch(phase) {
				case 0:
					// The highlight wraps: up from entry 0 goes to 3, and down from 3 goes back to
					// 0.
					if (GameCanvas.menuOpen && --menuIndex < 0) {
						menuIndex = 3;
					}
					break;
				// Phase 2 text: up stops at index 0 while down wraps from the last line to 0; with
				// three lines, down from 2 gives 0 and up from 0 stays 0.
				case 2:
					--MenuScreen.textIndex;
					if (MenuScreen.textIndex <= 0) {
						MenuScreen.textIndex = 0;
					}
				}
				break;
			case 2:
			case 56:
				KeyState.down = true;
				switch(phase) {
				case 0:
					if (GameCanvas.menuOpen) {
						++menuIndex;
						if (menuIndex > 3) {
							menuIndex = 0;
						}
					}
					break;
				case 2:
					++MenuScreen.textIndex;
					if (MenuScreen.textIndex > MenuScreen.introLines.length - 1) {
						MenuScreen.textIndex = 0;
					}
				}
				break;
			case 3:
			case 52:
				KeyState.left = true;
				break;
			case 4:
			case 54:
				KeyState.right = true;
				break;
			// With the menu closed key 5 is fire; with it open there is no break, so it falls into
			// the key 6 handling and acts as select.
			case 5:
				if (!GameCanvas.menuOpen) {
					KeyState.fire = true;
					return;
				}
			case 6:
				// Fire from key 5 with the menu closed returns before this check, so it still
				// advances dialogs while busy blocks the menu.
				if (!this.busy) {
					if (GameCanvas.menuOpen) {
						switch(phase) {
						// Entries: 0 resumes play, 1 shows MenuScreen.introLines, 2 shows
						// MenuScreen.aboutLines, 3 asks to quit.
						case 0:
							if (menuIndex == 0) {
								GameCanvas.menuOpen = false;
							} else if (menuIndex == 1) {
								phase = 2;
							} else if (menuIndex == 2) {
								phase = 3;
							} else if (menuIndex == 3) {
								phase = 4;
							}
							break;
						// Confirming the quit drops every game object and releases the stage
						// sprites before canvas.loader switches to canvas.menu; phase returns to 0
						// so the next menu opens on the list.
						case 4:
							GameCanvas.menuOpen = false;
							bullets = null;
							enemies = null;
							player = null;
							this.mapView = null;
							this.boss = null;
							phase = 0;
							this.unloadSprites();
							this.canvas.loader.start(this, this.canvas.menu, true);
						}
					} else if (!GameCanvas.paused) {
						GameCanvas.menuOpen = true;
					}
				}
				break;
			// Key 7 is back: in a submenu it returns to the list (resetting the text scroll), on
			// the list it closes the menu, and with no menu open it toggles pause.
			case 7:
				if (GameCanvas.menuOpen) {
					switch(phase) {
					case 0:
						GameCanvas.menuOpen = false;
						break;
					case 2:
						phase = 0;
						MenuScreen.textIndex = 0;
						break;
					case 3:
						phase = 0;
						break;
					case 4:
						phase = 0;
					}
				} else {
					GameCanvas.paused = !GameCanvas.paused;
				}
				break;
			case 49:
				KeyState.num1 = true;
				break;
			case 51:
				KeyState.num3 = true;
				break;
			case 53:
				KeyState.fire = true;
				break;
			case 55:
				KeyState.num7 = true;
				break;
			default:
				break;
			}

	}
	
	/**
	 * Mirrors handleKey's code pairs so each held flag clears on release; keys 6 and 7 act only on
	 * press.
	 */
	public final void keyReleased(int key) {
		switch(key) {
			case 1:
			case 50:
				KeyState.up = false;
				break;
			case 2:
			case 56:
				KeyState.down = false;
				break;
			case 3:
			case 52:
				KeyState.left = false;
				break;
			case 4:
			case 54:
				KeyState.right = false;
				break;
			case 5:
			case 53:
				KeyState.fire = false;
				break;
			case 49:
				KeyState.num1 = false;
				break;
			case 51:
				KeyState.num3 = false;
				break;
			case 55:
				KeyState.num7 = false;
				break;
			case 7:
			default:
				break;
		}

	}
	
	/**
	 * One frame. Modes are tested in a fixed order, so the intro beats a dialog, a dialog beats
	 * the menu, and the menu beats pause and stage clear.
	 */
	public final void paint() {
		// Each frame starts from a black screen, so everything visible is redrawn on every call.
		this.canvas.graphics.setColor(0,0, 0);
		this.canvas.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		// The stage's story text rises from the bottom over the sky for 51 frames (introTimer 0 to
		// 50), then play begins.
		if (introActive) {
			this.canvas.graphics.setColor(255,255, 255);
			if (GameCanvas.stage == 0) {
				this.drawTextAt(0, GameCanvas.screenHeight - this.textScroll, this.textStoryOne);
			} else if (GameCanvas.stage == 1) {
				this.drawTextAt(0, GameCanvas.screenHeight - this.textScroll, this.textStoryTwo);
			} else if (GameCanvas.stage == 2) {
				this.drawTextAt(0, GameCanvas.screenHeight - this.textScroll, this.textStoryThree);
			}

			this.canvas.drawSprite(0, 0, spriteSky.width, spriteSky.height, 0, 0, spriteSky, true);
			++introTimer;
			if (introTimer > 50) {
				introActive = false;
				this.textScroll = 0;
			}
		} else {
			// The map, player and enemies are drawn but not updated here, so the scene holds
			// still; only the stage 0 tutorial steps call player.update.
			if (dialogActive) {
                this.updateCamera();
				this.drawBar();
				this.player.render();
				this.enemies.drawUnits();
				// Set every dialog frame and cleared only at the end of paint, which this branch
				// never reaches, so busy stays true until the first frame after the dialog closes.
				this.busy = true;
				// Stage 0 has two conversations, chosen by dialogDone[0] (tutorial) and
				// dialogDone[1] (guard).
				if (GameCanvas.stage == 0) {
					if (dialogDone[0]) {
						if (this.drawOption(0)) {
							this.canvas.graphics.setColor(255,255, 255);
							if (this.currentText == null) {
								this.currentText = this.textIntro;
							}

                            for(int line = 0; line < this.currentText.length; ++line) {
								this.canvas.graphics.drawString(this.currentText[line], 5, (line << 4) + 5, 20);
							}

							// fire is cleared here so one press advances one step instead of one
							// step per frame it is held.
							if (KeyState.fire) {
								KeyState.fire = false;
								// Steps 3 to 5 have no case, so fire is swallowed there and only
								// the movement keys below advance the tutorial.
								switch(this.dialogStep) {
								case 0://进入"来教你如何运用手中神仙索飞檐走壁"的剧情
									++this.dialogStep;
									this.currentText = this.textIntroTwo;
									break;
								case 1:
									this.currentText = this.textTaskOne;
									++this.dialogStep;
									break;
								case 2://进入"按2,3键抛出绳索"提示
									this.currentText = this.textTaskTwo;
									++this.dialogStep;
									break;
								case 6://对话结束,清除地图上的对话触发点
									TileMap.eventIds[17][8] = 0;
									dialogActive = false;
									this.dialogStep = 0;
									dialogDone[0] = false;
									this.currentText = null;
								}
							}

							// Step 3 holds the player in state 0 each frame; once num1, up or num3
							// is held, player.update runs, and the step advances only if that
							// leaves the player in state 5 or 6.
							if (this.dialogStep == 3) {
								PlayerCharacter.state = 0;
								if (KeyState.num1 || KeyState.up || KeyState.num3) {
									this.player.update();
									if (PlayerCharacter.state != 5 && PlayerCharacter.state != 6) {
                                        return;
                                    }

									++this.dialogStep;
									this.currentText = this.textTaskThree;
								}
							} else if ((this.dialogStep == 4 || this.dialogStep == 5) && KeyState.up) {
								this.player.update();
                                switch(this.dialogStep) {
								case 4:
									++this.dialogStep;
									this.currentText = this.textTaskFour;
									break;
								case 5:
									if (PlayerCharacter.state == 10) {
										++this.dialogStep;
										this.currentText = this.textTaskFive;
									}
								}
							}

                            return;
						}
					} else if (dialogDone[1]) {
						if (this.drawOption(0)) {
							this.canvas.graphics.setColor(255,255, 255);
							if (this.currentText == null) {
								this.currentText = this.textGuardOne;
							}

							for(int line = 0; line < this.currentText.length; ++line) {
								this.canvas.graphics.drawString(this.currentText[line], 5, (line << 4) + 5, 20);
							}

							if (KeyState.fire) {
								KeyState.fire = false;
								if (this.dialogStep == 0) {
									this.currentText = this.textGuardTwo;
									this.dialogStep = 1;
								} else if (this.dialogStep == 1) {
									// Zeroes this conversation's map event cell, as the tutorial
									// does with its own cell at step 6.
									TileMap.eventIds[9][67] = 0;
									dialogActive = false;
									this.dialogStep = 0;
									dialogDone[1] = false;
									this.currentText = null;
								}
							}

							return;
						}
					}
				} else if (GameCanvas.stage == 1) {
					if (this.drawOption(0)) {
						this.canvas.graphics.setColor(255,255, 255);
						if (this.currentText == null) {
							this.currentText = this.textHouseOne;
						}

						for(int line = 0; line < this.currentText.length; ++line) {
							this.canvas.graphics.drawString(this.currentText[line], 5, (line << 4) + 5, 20);
						}

						if (KeyState.fire) {
							KeyState.fire = false;
							if (this.dialogStep == 0) {
								this.currentText = this.textHouseTwo;
								this.dialogStep = 1;
							} else if (this.dialogStep == 1) {
								this.currentText = this.textHouseThree;
								this.dialogStep = 2;
							} else if (this.dialogStep == 2) {
								this.currentText = this.textHouseFour;
								this.dialogStep = 3;
							} else if (this.dialogStep == 3) {
								this.currentText = this.textHouseFive;
								this.dialogStep = 4;
							} else if (this.dialogStep == 4) {
								TileMap.eventIds[16][74] = 0;
								dialogActive = false;
								this.dialogStep = 0;
								dialogDone[1] = false;
								this.currentText = null;
							}
						}

						return;
					}
				} else if (GameCanvas.stage == 2 && this.drawOption(0)) {
					this.canvas.graphics.setColor(255,255, 255);
					if (this.currentText == null) {
						this.currentText = this.textBossOne;
					}

					for(int line = 0; line < this.currentText.length; ++line) {
						this.canvas.graphics.drawString(this.currentText[line], 5, (line << 4) + 5, 20);
					}

					if (KeyState.fire) {
						KeyState.fire = false;
						if (this.dialogStep == 0) {
							this.currentText = this.textBossTwo;
							this.dialogStep = 1;
						} else if (this.dialogStep == 1) {
							TileMap.eventIds[10][4] = 0;
							dialogActive = false;
							this.dialogStep = 0;
							dialogDone[1] = false;
							this.currentText = null;
						}
					}

					return;
				}

				// Every dialog path returns here, skipping the busy reset and drawBar at the end
				// of paint.
				return;
			} else if (GameCanvas.menuOpen) {
				System.gc();
				switch(phase) {
				case 0:
					this.canvas.drawMenu();
					break;
				case 2:
					this.canvas.drawText(MenuScreen.introLines, MenuScreen.textIndex);
					break;
				case 3:
					this.canvas.drawText(MenuScreen.aboutLines, 0);
					break;
				case 4:
					this.canvas.drawExitDialog();
				}

				return;
			} else if (GameCanvas.paused) {
				System.gc();
				this.canvas.drawPauseScreen();
				return;
			} else if (GameCanvas.stageComplete) {
				System.gc();
				++frameTimer;
				if (frameTimer > 40) {
					// Clearing resetProgress keeps bind's new-game branch from zeroing the stage
					// and health just reached.
					GameCanvas.resetProgress = false;
					bullets = null;
					enemies = null;
					player = null;
					this.mapView = null;
					this.boss = null;
					System.gc();
					this.unloadSprites();
					++GameCanvas.stage;
					// After the last stage the save record is deleted and the menu returns;
					// otherwise stage and health are saved for Continue and this same scene is
					// handed back to canvas.loader.
					if (GameCanvas.stage > 2) {
						GameCanvas.stage = 0;
                        RecordStorage.deleteStore("gametop");
						this.canvas.loader.start(this, this.canvas.menu, true);
					} else {
                        RecordStorage.saveString("gametop", RecordStorage.pairKey(GameCanvas.stage, GameCanvas.health));
						this.canvas.loader.start(this, this, true);
					}
				} else if (GameCanvas.stage == 2) {
					this.drawWin(true);
				} else {
					this.canvas.drawSprite((this.screenWidth - spriteStageClear.width) / 2, this.screenHeight / 2 - 20, spriteStageClear.width, spriteStageClear.height, 0, 0, spriteStageClear, true);
				}
			} else {
				if (!GameCanvas.playerDead) {
					// Only stage 2 has a boss, so stages 0 and 1 force Boss.active off every frame
					// and boss.update never runs on a null boss.
					if (GameCanvas.stage == 0 || GameCanvas.stage == 1) {
						Boss.active = false;
					}

					// Updates run before drawing, so the frame shows the new positions, and the
					// map is drawn before the player and enemies so they appear over it.
					this.player.update();
					this.enemies.updateUnits();
					this.drawBar();
					this.updateCamera();
					this.player.render();
					this.enemies.drawUnits();
					if (Boss.active) {
						this.boss.update();
					}

					//拾取物:随画面移动,碰到玩家时回复生命
					BulletList pickups = bullets;

					for(int i = 0; i < pickups.count; ++i) {
						MenuItem item;
						if ((item = pickups.items[i]).selected) {
							item.left += PlayerCharacter.scrollDx;
							item.top += PlayerCharacter.scrollDy;
							item.pad++;
							// pad counts the frames a pickup has lived; once it passes 40 the
							// pickup disappears uncollected.
							if (item.pad > 40) {
								item.selected = false;
							} else {
								// Touching the player's first-frame box collects it and heals one
								// point, but never above 5.
								if (MenuItem.overlaps(PlayerCharacter.posX4, PlayerCharacter.posY4, PlayerCharacter.frameWidths[0], PlayerCharacter.frameHeights[0], item.left, item.top, item.width, item.height)) {
                                    item.selected = false;
									if (GameCanvas.health < 5) {
                                        GameCanvas.health++;
                                    }
								}

								// Drawn 10 pixels below its hit box.
								item.canvas.drawSprite(item.left, item.top + 10, item.width, item.height, 0, 0, item.image, true);
							}
						}
					}

					// The lives panel is the 51×48 top-left corner of spriteLives, with one icon
					// per health point over it.
					this.canvas.drawSprite(0, 0, 51, 48, 0, 0, spriteLives, true);

					// Icon i uses entry i of the six geometry arrays, so health counts icons
					// directly; at health 2 icons 0 and 1 are drawn.
					for(int i = 0; i < GameCanvas.health; ++i) {
						this.canvas.drawSprite(this.optionX[i], this.optionY[i], this.optionW[i], this.optionH[i], this.textOffsetX[i], this.textOffsetY[i], spriteLives, true);
					}

					// Soft-key labels are clipped to a 25-pixel band starting 30 pixels above the
					// bottom; drawBar at the end of paint resets the clip to the full 240×320.
					this.graphics.setClip(0, GameCanvas.screenHeight - 30, GameCanvas.screenWidth, 25);
					this.graphics.setColor(16711680);
					this.graphics.drawString("菜单", 2, GameCanvas.screenHeight - 7, 36);
					this.graphics.drawString("暂停", GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 7, 40);
				} else if (++frameTimer > 40) {
					bullets = null;
					enemies = null;
					player = null;
					this.mapView = null;
					this.boss = null;
					System.gc();
					this.unloadSprites();
					this.canvas.loader.start(this, this.canvas.menu, true);
				} else {
					this.drawWin(false);
				}
			}
		}

		this.busy = false;
		// Drawn last so the hint strip sits over intro and play frames; its setClip also undoes
		// the band clip set during play.
		this.drawBar();
		System.gc();
	}
	
	/**
	 * Shows the ending text when won or the failure text otherwise, then spriteWin at x = 27 flush
	 * with the bottom edge in both cases.
	 */
	private void drawWin(boolean won) {
		this.canvas.graphics.setColor(255,255, 255);
		if (won) {
			this.drawTextLines(0, 0, this.textEndTwo);
		} else {
			this.drawTextLines(0, 0, this.textEndOne);
		}

		this.canvas.drawSprite(27, GameCanvas.screenHeight - spriteWin.height, spriteWin.width, spriteWin.height, 0, 0, spriteWin, true);
	}
	
	/**
	 * Resets the clip to the full 240×320 area and draws the 7-pixel spriteHint strip at y = 313,
	 * so its bottom edge is at 320.
	 */
	private void drawBar() {
		this.canvas.graphics.setClip(0, 0, 240 , 320);
		this.canvas.drawSprite(0, 313, 240, 7, 0, 0, spriteHint, true);
	}
	
	/**
	 * Animates the dialog box open over three calls, one per frame, stepping through the
	 * barX/barY/barW/barH sizes 0, 1, 2. Returns false while it is still growing and true once
	 * optionIndex has reached 2; nothing here sets it back, so later dialogs open at full size at
	 * once. The portrait below the box uses spritePlayerHead or spriteMasterHead depending on
	 * dialogStep.
	 */
	private boolean drawOption(int slot) {
		this.canvas.drawButton(barX[this.optionIndex], 0 + barY[this.optionIndex], barW[this.optionIndex], barH[this.optionIndex]);
		if (GameCanvas.stage == 0) {
			// Stage 0 dialog steps 0, 2 and 6 show spritePlayerHead; every other step shows
			// spriteMasterHead.
			if (this.dialogStep != 0 && this.dialogStep != 2 && this.dialogStep != 6) {
				this.canvas.drawSprite(0, 0 + barY[this.optionIndex] + barH[this.optionIndex], 28, 30, 28 * this.canvas.nextRandom(0, 1), 0, spriteMasterHead, true);
			} else {
				this.canvas.drawSprite(0, 0 + barY[this.optionIndex] + barH[this.optionIndex], 28, 30, 28 * this.canvas.nextRandom(0, 1), 0, spritePlayerHead, true);
			}
		} else if (this.dialogStep % 2 == 0) {
			this.canvas.drawSprite(0, 0 + barY[this.optionIndex] + barH[this.optionIndex], 28, 30, 28 * this.canvas.nextRandom(0, 1), 0, spritePlayerHead, true);
		} else {
			this.canvas.drawSprite(0, 0 + barY[this.optionIndex] + barH[this.optionIndex], 28, 30, 28 * this.canvas.nextRandom(0, 1), 0, spriteMasterHead, true);
		}

		if (this.optionIndex < 2) {
			++this.optionIndex;
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Draws the lines at x = 0 from y = 100, 16 pixels apart, and advances textScroll the same way
	 * drawTextAt does.
	 */
	private void drawTextLines(int x, int y, String[] lines) {
		int line;
		for(line = 0; line < lines.length; ++line) {
			this.canvas.graphics.drawString(lines[line], 0, 100 + (line << 4), 20);
		}

		this.textScroll += 4;
		if (this.textScroll > GameCanvas.screenHeight) {
			this.textScroll = 0;
		}

	}
	
	private void drawTextAt(int x, int y, String[] lines) {
		if (y < 100) {
			y = 100;
		}

		for(int line = 0; line < lines.length; ++line) {
			this.canvas.graphics.drawString(lines[line], 0, y + line * 18, 20);
		}

		this.textScroll += 4;
		if (this.textScroll > GameCanvas.screenHeight) {
			this.textScroll = 0;
		}

	}
	
	/**
	 * Sets cameraY to the stage's start value and zeroes cameraX, offsetX and offsetY; bind calls
	 * it before mapView exists, and paint reads these statics every frame.
	 */
	private static void resetCamera(int x, int y, int dx, int dy) {
		cameraX = 0;
		cameraY = y;
		offsetX = 0;
		offsetY = 0;
	}
	
	/**
	 * Draws the tile map at the current camera values without changing them.
	 */
	private void updateCamera() {
		this.mapView.draw(cameraX, cameraY, offsetX, offsetY);
	}
	
	/**
	 * Releases and drops the three per-stage sprite arrays; each is nulled after release, so a
	 * second call does nothing. The static sprites loaded by index in bind are not released here.
	 */
	private void unloadSprites() {
		if (this.mapSprites != null) {
			for(int i = 0; i < this.mapSprites.length; ++i) {
				this.mapSprites[i].release();
			}

			this.mapSprites = null;
		}

		if (this.enemySprites != null) {
			for(int i = 0; i < this.enemySprites.length; ++i) {
				this.enemySprites[i].release();
			}

			this.enemySprites = null;
		}

		if (this.bossSprites != null) {
			for(int i = 0; i < this.bossSprites.length; ++i) {
				this.bossSprites[i].release();
			}

			this.bossSprites = null;
		}

	}
}

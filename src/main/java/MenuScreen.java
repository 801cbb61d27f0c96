/*
 * Runs the title menu of six entries and the views each entry opens. bind must run before paint or
 * handleKey, because it sets the canvas and takes the three sprites that paint draws. handleKey
 * and paint share one state. inMenu shows the list, selectedIndex picks the sub-view (2 paged
 * intro text, 3 about text, 4 exit prompt), and inputLocked sends keys to the exit prompt and then
 * to the promo page.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Screen {
    private Sprite backgroundSprite = null;
    private Sprite highlightSprite = null;
    private Sprite arrowSprite = null;
    /**
     * Current menu entry, kept in 0..5 by wrapping. Once inMenu is false it also decides which
     * sub-view paint draws.
     */
    public static int selectedIndex;
    /**
     * Vertical position shared by the highlight strip and both arrows.
     */
    private static int menuY = 286;
    /**
     * First intro line passed to drawText, kept within 0..introLines.length-1.
     */
    public static int textIndex;
    private boolean inMenu = true;
    /**
     * Lines drawn for entry 2, starting from textIndex.
     */
    public static String[] introLines = {"游戏介绍", "在清末民初，政府", "腐败，内忧外患，", "帝国主义对我中华", "虎视眈眈，日本帝", "国主义狼子野心，", "早有侵我国土之心",
            "头目井岛太郎乔装", "成商人来窃取我国", "机密。为粉碎日本", "特委派清末十大高", "手之一燕子李三，", "刺杀井岛。", "", "游戏概述",
            "熟练的使用手中的", "飞刀击杀敌人，运", "用神仙索飞檐走壁", "，潜入敌人的内部", "进行绝密的暗杀。", "", "操作说明",
            "左右/46键：", "控制人物左右移动", "上/2键：", "控制人物站起", "向上方抛出/收缩绳索", "下/8键：", "控制蹲下/放开绳索", "中间/5键：",
            "放出忍者镖", "1键：", "向左上方抛出绳索", "3键：", "向右上方抛出绳索", "7键：全屏幕必杀", "（此招会去血）", "左软键：菜单/确定",
            "右软键：暂停/返回"};
    /**
     * Lines drawn for entry 3, always from the first line.
     */
    public static String[] aboutLines = {"关于游戏", "示例星河", "游戏工作室", "客服电话：", "000-00000000", "客服邮箱：", "service@",
            "mail.example"};
    /**
     * Drawn at the top-left of the promo page. It stays null when loading fails.
     */
    private Image logo;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private boolean confirmExit;
    private boolean showPromo;
    /**
     * While true, keys bypass normal navigation and only drive the exit prompt and promo page.
     */
    private boolean inputLocked;

    public MenuScreen() {
        resourcePaths = new Vector();
        resourcePaths.addElement("/res/menu.png");
        resourcePaths.addElement("/res/start.png");
        resourcePaths.addElement("/res/show.png");
        try {
            // A missing logo is ignored here, so construction still succeeds.
            logo = Image.createImage("/xjoy.png");
        } catch (IOException e) {
        }
    }

    /**
     * Resets to the first entry on the menu list. The three nextSprite calls fill the background,
     * highlight and arrow roles in this order, so reordering them swaps roles.
     */
    public final void bind(GameCanvas gameCanvas) {
        canvas = gameCanvas;
        selectedIndex = 0;
        inMenu = true;

        graphics = canvas.graphics;
        backgroundSprite = canvas.nextSprite();
        highlightSprite = canvas.nextSprite();
        arrowSprite = canvas.nextSprite();
    }

    public final void refresh() {
        // Guards against refresh before bind has set the canvas.
        if (canvas != null) {
            canvas.releaseImages();
        }
    }

    /**
     * Keys 2 and 4 step down, keys 1 and 3 step up, keys 5 and 6 activate the entry, and key 7
     * backs out to the menu.
     */
    public final void handleKey(int keyCode) {
        if (!inputLocked) {
            switch (keyCode) {
                case 2:
                    if (inMenu) {
                        // Wraps downward, for example 5 becomes 6, which is greater than 5, so it
                        // resets to 0.
                        if (++selectedIndex > 5) {
                            selectedIndex = 0;
                        }
                    } else {
                        if (selectedIndex == 2) {
                            // With 39 intro lines, textIndex 38 steps to 39, which exceeds 38, so
                            // paging wraps to the first line.
                            if (++textIndex > introLines.length - 1) {
                                textIndex = 0;
                            }
                        }
                    }
                    break;
                case 7:
                    if (!inMenu) {
                        selectedIndex = 0;
                        inMenu = true;
                    }
                    // Reset even when already in the menu, so the intro always reopens at its
                    // first line.
                    textIndex = 0;
                    break;
                case 5:
                case 6:
                    // Entries 0 and 1 both flag a progress reset and start the loader toward the
                    // game scene.
                    switch (selectedIndex) {
                        case 0:
                            GameCanvas.resetProgress = true;
                            canvas.loader.start(this, canvas.gameScene, true);
                            break;
                        case 1:
                            GameCanvas.resetProgress = true;
                            canvas.loader.start(this, canvas.gameScene, true);
                            break;
                        case 2:
                            inMenu = false;
                            break;
                        case 3:
                            inMenu = false;
                            break;
                        // Locks input so the following keys answer the exit prompt instead of
                        // navigating.
                        case 4:
                            inMenu = false;
                            confirmExit = true;
                            inputLocked = true;
                            break;
                        // Asks the platform to open the link, then ends the MIDlet. A failed
                        // request is swallowed, so the MIDlet still ends.
                        case 5:
                            String url = "http://wap.games.example/go/more";
                            try {
                                GameAppBase.midlet.platformRequest(url);
                            } catch (Exception ex) {
                            }
                            GameAppBase.midlet.notifyDestroyed();
                            break;
                    }
                    break;
                // In the menu this moves down exactly like key 2.
                case 4:
                    if (inMenu) {
                        if (++selectedIndex > 5) {
                            selectedIndex = 0;
                        }
                    } else {
                        if (selectedIndex == 2) {
                            if (++textIndex > introLines.length - 1) {
                                textIndex = 0;
                            }
                        }
                        // then steps back the same way as keys 1 and 3
                        if (selectedIndex == 2 && --textIndex <= 0) {
                            textIndex = 0;
                        }
                    }
                    break;
                case 3:
                    if (inMenu) {
                        if (--selectedIndex < 0) {
                            selectedIndex = 5;
                        }
                    } else {
                        // Clamps paging at the first line: textIndex 1 or 0 both end at 0.
                        if (selectedIndex == 2 && --textIndex <= 0) {
                            textIndex = 0;
                        }
                    }
                    break;
                case 1:
                    if (inMenu) {
                        if (--selectedIndex < 0) {
                            selectedIndex = 5;
                        }
                    } else {
                        if (selectedIndex == 2 && --textIndex <= 0) {
                            textIndex = 0;
                        }
                    }
                    break;
            }
        } else {
            // On the exit prompt, key 6 moves on to the promo page and key 7 cancels back to the
            // menu with input unlocked.
            if (confirmExit) {
                if (keyCode == 6) {
                    showPromo = true;
                    inputLocked = true;
                    confirmExit = false;
                    // Returning here keeps the same key-6 press from reaching the promo check
                    // below and leaving at once.
                    return;
                } else if (keyCode == 7) {
                    selectedIndex = 0;
                    inMenu = true;
                    confirmExit = false;
                    inputLocked = false;
                }
            }

            // On the promo page, key 6 opens the link and then exits, while key 7 exits directly.
            if (showPromo) {
                if (keyCode == 6) {
                    String url = "http://wap.games.example/go/more";
                    try {
                        GameAppBase.midlet.platformRequest(url);
                    } catch (Exception ex) {
                    }
                    GameAppBase.midlet.notifyDestroyed();
                }
                if (keyCode == 7) {
                    GameAppBase.midlet.notifyDestroyed();
                    return;
                }
            }
        }
    }

    public final void paint() {
        if (inMenu) {
            canvas.drawSprite(0, 0, backgroundSprite.width, backgroundSprite.height, 0, 0, backgroundSprite, true);
            // Random jitter from -2 to 2, added to the left arrow and subtracted from the right
            // one, so the arrows pulse in and out around the highlight.
            int i = canvas.nextRandom(-2, 2);
            // The highlight image holds six frames stacked vertically, and the source y is
            // selectedIndex times the frame height. For example, with an image height of 120 and
            // entry 3, the frame is 20 high and starts at y 60.
            canvas.drawSprite((GameCanvas.screenWidth - highlightSprite.width) / 2 + 4, menuY, highlightSprite.width, highlightSprite.height / 6, 0, selectedIndex * (highlightSprite.height / 6), highlightSprite, true);
            // Draws the left half of the arrow image 9 pixels left of the highlight; the next line
            // draws the right half 9 pixels past its right edge.
            canvas.drawSprite((GameCanvas.screenWidth - highlightSprite.width) / 2 + i - 9, menuY, arrowSprite.width / 2, arrowSprite.height, 0, 0, arrowSprite, true);
            canvas.drawSprite((GameCanvas.screenWidth + highlightSprite.width) / 2 - i + 9, menuY, arrowSprite.width / 2, arrowSprite.height, arrowSprite.width / 2, 0, arrowSprite, true);
        } else if (selectedIndex == 2) {
            showText(true);
        } else if (selectedIndex == 3) {
            showText(false);
        } else if (selectedIndex == 4 && !showPromo) {
            canvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            canvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            canvas.graphics.setColor(16777215);
            canvas.graphics.setFont(font);
            // Anchor 65 is HCENTER|BASELINE, 36 is LEFT|BOTTOM and 40 is RIGHT|BOTTOM, placing the
            // question at the centre and the yes and no labels at the bottom corners.
            canvas.graphics.drawString("确定退出", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 65);

            canvas.graphics.drawString("是", 0, GameCanvas.screenHeight - 2, 36);
            canvas.graphics.drawString("否", GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 2, 40);
        } else if (showPromo) {
            canvas.graphics.drawImage(logo, 0, 0, 0);

            canvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            canvas.graphics.setColor(16777215);
            canvas.graphics.setFont(font);
            canvas.graphics.drawString("更多精彩游戏", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 25, 65);
            canvas.graphics.drawString("尽在游戏频道", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 65);
            canvas.graphics.drawString("wap.games.example", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 25, 65);
            canvas.graphics.drawString("确定", 0, GameCanvas.screenHeight - 2, 36);
            canvas.graphics.drawString("退出", GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 2, 40);
        }
    }

    public final void keyReleased(int keyCode) {
    }

    private void showText(boolean paginate) {
        // The intro pages from textIndex, while the about text always starts at its first line.
        if (paginate) {
            canvas.drawText(introLines, textIndex);
        } else {
            canvas.drawText(aboutLines, 0);
        }
    }
}

/**
 * Drives one ground enemy through four states: 0 walking, 1 attacking, 2 hurt and 3 dead. The
 * second constructor also gives it a pool of three Fireball shots. Each frame, update follows the
 * scroll and, only in state 0, either patrols (behavior 0) or turns toward the player and counts
 * toward an attack (behaviors 1 and 2). Render then draws the state and advances it, resolving
 * melee hits or shots when an attack animation ends. Fireball.checkCollisions and kill set state
 * 2, and render turns that into recovery or death, an item drop and restoring the spawn cell;
 * render finally steps every fireball.
 */
public final class Koopa extends GridUtil {
    private Sprite walkImage;
    private Sprite attackImage;
    private Sprite hurtImage;
    private Sprite deadImage;
    private Sprite bulletFrames;
    private GameCanvas game;
    /**
     * Null when built by the first constructor; fireballCount then stays 0, so the loop at the end
     * of render does nothing.
     */
    private Fireball[] fireballs;
    private int fireballCount;

    public int screenX = 0;
    public int screenY = 0;

    private int walkFrame;
    private int attackFrame;
    private int hurtFrame;

    /**
     * Indexed by state 0 to 3. frameDurations gives the animation frame count for states 0 and 1,
     * and for state 2 the length before its closing tail.
     */
    int[] widths;
    int[] heights;
    private int[] frameDurations;

    /**
     * Behavior 0 patrols and lunges into melee, 1 shoots once while looping its attack, and 2
     * shoots at the end of every attack.
     */
    private int behavior = 0;
    /**
     * Static, so every enemy shares one walking speed.
     */
    private static int moveSpeed = 5;
    private int damage;
    public int health;
    public boolean active;
    public int state;

    /**
     * Column and row of the TileMap.eventIds cell this enemy came from; savedTile is written back
     * there.
     */
    private int tileCol;
    private int tileRow;
    private int facing;   // 0 = right, 1 = left
    private int savedTile = 0;
    private int timer = 0;
    private boolean canDrop = true;
    private boolean dying = false;
    private int attackLoops = 0;
    /**
     * Horizontal shift last applied by the behavior 0 lunge, subtracted when the attack ends.
     */
    private int pushOffset = 0;

    /**
     * Updates of immunity after surviving a hit; Fireball.checkCollisions ignores the enemy while
     * this is above zero.
     */
    int hurtTimer = 0;
    /**
     * Shared by the hurt tail and the death animation.
     */
    private int frameCounter = 0;

    /**
     * Builds a melee enemy: behavior 0 and no fireball pool.
     */
    public Koopa(GameCanvas gc, Sprite walkImage, Sprite attackImage, Sprite hurtImage, Sprite deadImage, int[] frameDurations, int[] widths, int[] heights, int damage) {
        game = gc;
        this.walkImage = walkImage;
        this.attackImage = attackImage;
        this.hurtImage = hurtImage;
        this.deadImage = deadImage;
        this.frameDurations = frameDurations;
        this.widths = widths;
        this.heights = heights;
        behavior = 0;
        active = false;
        maxX = GameCanvas.screenWidth;
        maxY = GameCanvas.screenHeight;
    }

    // Variant with its own pool of fireballs
    public Koopa(GameCanvas gc, Sprite walkImage, Sprite attackImage, Sprite hurtImage, Sprite deadImage, Sprite sprBullet, int[] tableA, int[] tableB, int[] tableC, int behaviorType, int bulletType) {
        game = gc;
        this.walkImage = walkImage;
        this.attackImage = attackImage;
        this.hurtImage = hurtImage;
        this.deadImage = deadImage;
        bulletFrames = sprBullet;
        frameDurations = tableA;
        widths = tableB;
        heights = tableC;
        behavior = behaviorType;
        active = false;
        maxX = GameCanvas.screenWidth;
        maxY = GameCanvas.screenHeight;
        // All three shots share one sprite and bullet type.
        fireballCount = 3;
        fireballs = new Fireball[fireballCount];
        for (int i = 0; i < fireballCount; i++) {
            fireballs[i] = new Fireball(gc, sprBullet, bulletType);
        }
    }

    /**
     * FireKind is passed as the shot's damage. The shot leaves from the front edge, 10 pixels
     * above screenY, at 14 pixels per move. If all three are active, nothing is fired.
     */
    private void shoot(int fireKind) {
        int startX = 0;
        int startY = 1;
        int spdX = 0;

        if (facing == 0) {
            startX = screenX + widths[0];
            startY = screenY;
            spdX = 14;
        } else if (facing == 1) {
            startX = screenX;
            startY = screenY;
            spdX = -14;
        }

        for (int i = 0; i < fireballCount; i++) {
            if (!fireballs[i].active) {
                fireballs[i].spawn(startX, startY - 10, fireKind, spdX, 0, 1);
                break;
            }
        }
    }

    public final void spawn(int startX, int startY, int kind, int flag, int hp, int dmg, int oldTile, boolean dropItem) {
        // Kind and flag name the eventIds cell (column, row) that is restored when this enemy is
        // culled or dies on stage 2.
        tileCol = kind;
        tileRow = flag;
        health = hp;
        damage = 1;
        savedTile = oldTile;
        screenX = startX;
        // StartY is the feet line. Example: startY 200 and heights[0] 40 give screenY 160.
        screenY = startY - heights[0];
        state = 0;
        timer = 0;
        attackLoops = 0;
        canDrop = dropItem;
        active = true;
    }

    public final void update() {
        if (!active) {
            return;
        }

        // Scroll is applied before any state check, so hurt, attacking and dead enemies stay fixed
        // to the level too.
        screenX += PlayerCharacter.scrollDx;
        screenY += PlayerCharacter.scrollDy;

        if (hurtTimer > 0) {
            hurtTimer--;
        }

        // Only a walking enemy moves or decides to attack.
        if (state != 0) {
            return;
        }

        switch (behavior) {
            case 0:
                if (facing == 1) {
                    // A step left needs isWalkable false 3 pixels below the feet and true 3 pixels
                    // above them at the new x; otherwise it turns. It may walk until fully off the
                    // left edge, at -widths[0].
                    if (!isWalkable(GameScene.cameraX * 24 - GameScene.offsetX + screenX - moveSpeed, GameScene.cameraY * 24 - GameScene.offsetY + screenY + heights[0] + 3)
                            && isWalkable(GameScene.cameraX * 24 - GameScene.offsetX + screenX - moveSpeed, GameScene.cameraY * 24 - GameScene.offsetY + screenY + heights[0] - 3)) {
                        if (screenX - moveSpeed > -widths[0]) {
                            screenX -= moveSpeed;
                            checkStomp();
                            return;
                        }
                        facing = 0;
                        return;
                    }
                    facing = 0;
                    return;
                }
                if (facing == 0) {
                    // A mirror of the left step, probed past the front edge with the upper probe 5
                    // pixels above the feet; it turns at maxX.
                    if (!isWalkable(GameScene.cameraX * 24 - GameScene.offsetX + screenX + moveSpeed + widths[0], GameScene.cameraY * 24 - GameScene.offsetY + screenY + heights[0] + 3)
                            && isWalkable(GameScene.cameraX * 24 - GameScene.offsetX + screenX + moveSpeed + widths[0], GameScene.cameraY * 24 - GameScene.offsetY + screenY + heights[0] - 5)) {
                        if (screenX + moveSpeed < maxX) {
                            screenX += moveSpeed;
                            checkStomp();
                        } else {
                            facing = 1;
                        }
                    } else {
                        facing = 1;
                    }
                }
                return;
            case 1:
                // Behaviors 1 and 2 never walk; they only face the player and time an attack.
                trackPlayer(25);
                return;
            case 2:
                trackPlayer(25);
                return;
        }
    }

    private void checkStomp() {
        // Starts an attack only when the player's feet are level within 4 pixels. Example: screenY
        // 160 and heights[0] 40 put the feet at 200, so the player's feet must lie between 197 and
        // 203.
        if (state == 0 && PlayerCharacter.posY4 + PlayerCharacter.frameHeights[0] > screenY + heights[0] - 4 && PlayerCharacter.posY4 + PlayerCharacter.frameHeights[0] < screenY + heights[0] + 4) {
            if (facing == 0) {
                // Facing right, posX4 must fall between the middle of the body and 16 pixels past
                // the front edge; screenX 100 and width 40 accept 121 to 155.
                if (screenX + widths[0] / 2 < PlayerCharacter.posX4 && screenX + widths[0] + 16 > PlayerCharacter.posX4) {
                    state = 1;
                }
                return;
            }
            if (facing == 1 && screenX + widths[0] / 2 > PlayerCharacter.posX4 + PlayerCharacter.frameHeights[0] && screenX + widths[0] - 16 < PlayerCharacter.posX4 + PlayerCharacter.frameHeights[0]) {
                state = 1;
            }
        }
    }

    private void trackPlayer(int timeLimit) {
        // The enemy keeps its facing while the player's x lies within its body span.
        if (PlayerCharacter.posX4 < screenX) {
            facing = 1;
        } else if (PlayerCharacter.posX4 > screenX + widths[0]) {
            facing = 0;
        }

        // On stage 2 the attack comes on a pure timer: on the 41st walking update, wherever the
        // player is.
        if (GameCanvas.stage == 2) {
            if (state == 0) {
                timer++;
                if (timer > 40) {
                    state = 1;
                    timer = 0;
                }
            }
            return;
        }

        // Elsewhere timer counts only updates with the player level within 4 pixels, and an attack
        // starts on the 26th. Timer is not cleared when the player leaves, so the counts add up.
        if (state == 0 && PlayerCharacter.posY4 + PlayerCharacter.frameHeights[0] > screenY + heights[0] - 4 && PlayerCharacter.posY4 + PlayerCharacter.frameHeights[0] < screenY + heights[0] + 4) {
            timer++;
            if (timer > 25) {
                state = 1;
                timer = 0;
            }
        }
    }

    public final void kill() {
        if (!active) {
            return;
        } else {
            // Dying sends the hurt animation straight to death and suppresses the item drop.
            dying = true;
            state = 2;
        }
    }

    public final void render() {
        boolean flipRight;
        int frameW;
        int frameH;
        int offsetX;
        int offsetY;

        if (active) {
            // An enemy farther than a frame width off screen (24 more on the right) restores its
            // spawn cell and vanishes without dying.
            if (active && (screenX < -widths[0] || screenX > maxX + widths[0] + 24 || screenY < -widths[0] || screenY > maxY + widths[0])) {
                TileMap.eventIds[tileRow][tileCol] = (byte) savedTile;
                active = false;
            }

            if (active) {
                flipRight = true;
                if (facing == 1) {
                    flipRight = false;
                }

                // Wider or taller attack, hurt and dead frames grow backward and upward. Example:
                // facing right with widths[0] 40 and widths[1] 60, offsetX is 20, so the frame is
                // drawn from screenX-20 and its right edge stays at screenX+40.
                frameW = widths[state];
                frameH = heights[state];
                offsetX = 0;
                if (facing == 0) {
                    offsetX = widths[state] - widths[0];
                }

                offsetY = heights[state] - heights[0];

                switch (state) {
                    case 0:
                        // Walk frames are sliced by widths[0]; walkFrame wraps at
                        // frameDurations[0].
                        game.drawSprite(screenX, screenY, frameW, frameH, widths[0] * walkFrame, 0, walkImage, flipRight);
                        walkFrame++;
                        if (walkFrame >= frameDurations[state]) {
                            walkFrame = 0;
                        }
                        break;
                    case 1:
                        game.drawSprite(screenX - offsetX, screenY - offsetY, frameW, frameH, frameW * attackFrame, 0, attackImage, flipRight);
                        attackFrame++;
                        // The end of the attack animation is where each behavior acts.
                        if (attackFrame >= frameDurations[state]) {
                            attackFrame = 0;
                            if (behavior == 0) {
                                if (active && PlayerCharacter.hurtTimer <= 0) {
                                    if (facing == 0) {
                                        // Facing right, the enemy's box drops its 20 back pixels
                                        // and both boxes lose 10 pixels of height. Facing left, it
                                        // keeps the front 20-pixel-shorter part at full walking
                                        // height.
                                        if (overlaps(screenX + 20, screenY, widths[state] - 20, heights[state] - 10, PlayerCharacter.posX4, PlayerCharacter.posY4, PlayerCharacter.frameWidths[0], PlayerCharacter.frameHeights[0] - 10)) {
                                            GameCanvas.health -= damage;
                                            PlayerCharacter.state = 13;
                                        }
                                    } else if (facing == 1 && overlaps(screenX, screenY, widths[state] - 20, heights[0], PlayerCharacter.posX4, PlayerCharacter.posY4, PlayerCharacter.frameWidths[0], PlayerCharacter.frameHeights[0])) {
                                        GameCanvas.health -= damage;
                                        PlayerCharacter.state = 13;
                                    }
                                }

                                attackFrame = 0;
                                // After a melee swing the enemy turns around, walks again and
                                // undoes the latest lunge shift.
                                if (facing == 1) {
                                    facing = 0;
                                } else {
                                    facing = 1;
                                }

                                state = 0;
                                screenX -= pushOffset;
                                pushOffset = 0;
                                break;
                            }

                            if (behavior == 1) {
                                // The post-increment means the shot goes out on the first
                                // completed loop (attackLoops becomes 1). The check 7 > 6 ends the
                                // attack on the eighth completion.
                                if (attackLoops++ > 6) {
                                    attackLoops = 0;
                                    attackFrame = 0;
                                    state = 0;
                                    break;
                                }
                                if (attackLoops == 1) {
                                    shoot(damage);
                                }
                                break;
                            }

                            // One animation, then back to walking and a shot in the same render.
                            if (behavior == 2) {
                                attackLoops = 0;
                                attackFrame = 0;
                                state = 0;
                                shoot(damage);
                            }
                            break;
                        }

                        // Every unfinished frame snaps the enemy so its front overlaps the player
                        // by 8 pixels. Example: facing right with posX4 300 and frameW 60, screenX
                        // becomes 248, so its right edge sits at 308.
                        if (behavior == 0) {
                            if (flipRight) {
                                pushOffset = PlayerCharacter.posX4 - screenX - frameW + 8;
                                screenX += pushOffset;
                                break;
                            }
                            pushOffset = PlayerCharacter.posX4 + PlayerCharacter.frameWidths[0] - screenX - 8;
                            screenX += pushOffset;
                        }
                        break;
                    case 2:
                        // The hurt image is a single frame taken at source 0.
                        game.drawSprite(screenX - offsetX, screenY - offsetY, frameW, frameH, 0, 0, hurtImage, flipRight);
                        hurtFrame++;
                        // After hurtFrame reaches frameDurations[2], frameCounter needs four more
                        // renders before the outcome; hurtFrame stays at or past the limit
                        // meanwhile.
                        if (hurtFrame >= frameDurations[state]) {
                            frameCounter++;
                            if (frameCounter > 3) {
                                hurtFrame = 0;
                                // The counter is kept so the death frame ends at once
                                if (dying) {
                                    state = 3;
                                    break;
                                }
                                if (health <= 0) {
                                    state = 3;
                                } else {
                                    // A survivor gets 8 updates of immunity, counted down in
                                    // update.
                                    hurtTimer = 8;
                                    state = 0;
                                }
                                frameCounter = 0;
                            }
                        }
                        break;
                    case 3:
                        game.drawSprite(screenX - offsetX, screenY - offsetY, frameW, frameH, 0, 0, deadImage, flipRight);
                        // Death reached through health lasts four renders; through kill it ends on
                        // the first render, because frameCounter is already 4.
                        frameCounter++;
                        if (frameCounter > 3) {
                            state = 0;
                            active = false;
                            // The drop picks BulletList.lastIndex with nextRandom(0, 2) and claims
                            // the first unselected item. The item is centred on screenX+10 with
                            // its bottom at screenY+frameH, then clamped into the screen width; if
                            // every item is selected, nothing drops.
                            if (canDrop && !dying) {
                                BulletList bullets = GameScene.bullets;
                                int itemX = screenX + 10;
                                int itemY = screenY + frameH;
                                BulletList.lastIndex = bullets.canvas.nextRandom(0, 2);
                                for (int i = 0; i < bullets.count; i++) {
                                    if (!bullets.items[i].selected) {
                                        MenuItem item = bullets.items[i];
                                        item.left = itemX - item.width / 2;
                                        item.top = itemY - item.height;
                                        if (item.left < 0) {
                                            item.left = 0;
                                        } else if (item.left > GameCanvas.screenWidth - item.width) {
                                            item.left = GameCanvas.screenWidth - item.width;
                                        }
                                        item.selected = true;
                                        item.pad = 0;
                                        break;
                                    }
                                }
                            }

                            // Flags are reset so a respawned enemy starts fresh.
                            dying = false;
                            canDrop = true;
                            // On stage 2, death also writes savedTile back into its cell; on other
                            // stages only the off-screen cull does.
                            if (GameCanvas.stage == 2) {
                                TileMap.eventIds[tileRow][tileCol] = (byte) savedTile;
                            }
                            frameCounter = 0;
                        }
                        break;
                }
            }
        }

        // Fireballs are stepped even when the enemy is inactive, so shots in flight continue. The
        // player test uses the current frame box raised to share the walking frame's bottom, and
        // update runs last so it draws the final position.
        for (int idx = 0; idx < fireballCount; idx++) {
            fireballs[idx].move();
            fireballs[idx].checkHit(PlayerCharacter.posX4, PlayerCharacter.posY4 - (PlayerCharacter.frameHeights[PlayerCharacter.state] - PlayerCharacter.frameHeights[0]), PlayerCharacter.frameWidths[PlayerCharacter.state], PlayerCharacter.frameHeights[PlayerCharacter.state]);
            fireballs[idx].checkBounds();
            fireballs[idx].update();
        }
    }
}

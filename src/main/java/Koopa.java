public final class Koopa extends GridUtil {
    private Sprite frameStand;
    private Sprite frameWalk;
    private Sprite frameHurt;
    private Sprite frameShell;
    private Sprite bulletFrames;
    private GameCanvas game;
    private Fireball[] fireballs;
    private int fireballCount;

    public int posX2 = 0;
    public int posY2 = 0;

    private int frameIndexA;
    private int frameIndexB;
    private int frameIndexC;

    int[] widths;
    int[] heights;
    private int[] frameDurations;

    private int behavior = 0;
    private static int moveSpeed = 5;
    private int damage;
    public int health;
    public boolean active;
    public int state;

    private int tileCol;
    private int tileRow;
    private int facing;   // 0 = right, 1 = left
    private int savedTile = 0;
    private int timer = 0;
    private boolean canDrop = true;
    private boolean dying = false;
    private int hitCount = 0;
    private int pushOffset = 0;

    int hurtTimer = 0;
    private int frameCounter = 0;

    public Koopa(GameCanvas gc, Sprite s0, Sprite s1, Sprite s2, Sprite s3, int[] frameDurations, int[] widths, int[] heights, int damage) {
        game = gc;
        frameStand = s0;
        frameWalk = s1;
        frameHurt = s2;
        frameShell = s3;
        this.frameDurations = frameDurations;
        this.widths = widths;
        this.heights = heights;
        behavior = 0;
        active = false;
        // posY receives the screen width and posX the screen height; the bounds checks below use
        // posY as the horizontal limit and posX as the vertical one.
        posY = GameCanvas.screenWidth;
        posX = GameCanvas.screenHeight;
    }

    // Variant with its own pool of fireballs
    public Koopa(GameCanvas gc, Sprite spr0, Sprite spr1, Sprite spr2, Sprite spr3, Sprite sprBullet, int[] tableA, int[] tableB, int[] tableC, int behaviorType, int bulletType) {
        game = gc;
        frameStand = spr0;
        frameWalk = spr1;
        frameHurt = spr2;
        frameShell = spr3;
        bulletFrames = sprBullet;
        frameDurations = tableA;
        widths = tableB;
        heights = tableC;
        behavior = behaviorType;
        active = false;
        posY = GameCanvas.screenWidth;
        posX = GameCanvas.screenHeight;
        fireballCount = 3;
        fireballs = new Fireball[fireballCount];
        for (int i = 0; i < fireballCount; i++) {
            fireballs[i] = new Fireball(gc, sprBullet, bulletType);
        }
    }

    private void shoot(int fireKind) {
        int startX = 0;
        int startY = 1;
        int spdX = 0;

        if (facing == 0) {
            // A shot starts at the front edge, 10 px above the top, and moves 14 px per frame.
            startX = posX2 + widths[0];
            startY = posY2;
            spdX = 14;
        } else if (facing == 1) {
            startX = posX2;
            startY = posY2;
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
        // The kind and flag arguments are kept as the tile column and row, so the event tile can
        // be written back with savedTile when this enemy leaves the screen or dies.
        tileCol = kind;
        tileRow = flag;
        health = hp;
        // Contact damage is always 1 here; the dmg argument is not read.
        damage = 1;
        savedTile = oldTile;
        posX2 = startX;
        // startY is where the feet stand, so the top edge sits one standing height above it.
        posY2 = startY - heights[0];
        state = 0;
        timer = 0;
        hitCount = 0;
        canDrop = dropItem;
        active = true;
    }

    public final void update() {
        if (!active) {
            return;
        }

        // Scroll deltas run even while hurt or attacking, so the enemy stays fixed to the world
        // and not to the screen.
        posX2 += PlayerCharacter.scrollDx;
        posY2 += PlayerCharacter.scrollDy;

        if (hurtTimer > 0) {
            hurtTimer--;
        }

        // Only the standing state walks or tracks; the other states are driven by the animation in
        // render.
        if (state != 0) {
            return;
        }

        switch (behavior) {
            case 0:
                Koopa self = this;
                if (facing == 1) {
                    // The step goes ahead only if the point 3 px below the feet, just ahead, is
                    // not walkable (ground to stand on) and the point 3 px above the feet is
                    // walkable (no wall). Otherwise the enemy turns, so it paces back and forth on
                    // one ledge.
                    if (!isWalkable(GameScene.cameraX * 24 - GameScene.offsetX + self.posX2 - moveSpeed, GameScene.cameraY * 24 - GameScene.offsetY + self.posY2 + self.heights[0] + 3)
                            && isWalkable(GameScene.cameraX * 24 - GameScene.offsetX + self.posX2 - moveSpeed, GameScene.cameraY * 24 - GameScene.offsetY + self.posY2 + self.heights[0] - 3)) {
                        // The enemy also turns once its whole body would leave the left edge of
                        // the screen.
                        if (self.posX2 - moveSpeed > -self.widths[0]) {
                            self.posX2 -= moveSpeed;
                            self.checkStomp();
                            return;
                        }
                        self.facing = 0;
                        return;
                    }
                    self.facing = 0;
                    return;
                }
                if (self.facing == 0) {
                    if (!isWalkable(GameScene.cameraX * 24 - GameScene.offsetX + self.posX2 + moveSpeed + self.widths[0], GameScene.cameraY * 24 - GameScene.offsetY + self.posY2 + self.heights[0] + 3)
                            && isWalkable(GameScene.cameraX * 24 - GameScene.offsetX + self.posX2 + moveSpeed + self.widths[0], GameScene.cameraY * 24 - GameScene.offsetY + self.posY2 + self.heights[0] - 5)) {
                        // posY serves as the right screen limit here.
                        if (self.posX2 + moveSpeed < self.posY) {
                            self.posX2 += moveSpeed;
                            self.checkStomp();
                        } else {
                            self.facing = 1;
                        }
                    } else {
                        self.facing = 1;
                    }
                }
                return;
            case 1:
                trackPlayer(25);
                return;
            case 2:
                trackPlayer(25);
                return;
        }
    }

    private void checkStomp() {
        // The player counts as level with the enemy only when the player's feet are within 4 px of
        // its feet, above or below.
        if (state == 0 && PlayerCharacter.posY4 + PlayerCharacter.frameHeights[0] > posY2 + heights[0] - 4 && PlayerCharacter.posY4 + PlayerCharacter.frameHeights[0] < posY2 + heights[0] + 4) {
            if (facing == 0) {
                // Facing right, the attack starts when the player's x lies between the enemy's
                // middle and 16 px past its right edge.
                if (posX2 + widths[0] / 2 < PlayerCharacter.posX4 && posX2 + widths[0] + 16 > PlayerCharacter.posX4) {
                    state = 1;
                }
                return;
            }
            // Facing left, the player's x plus the frame height is tested. The window runs from 16
            // px inside the right edge to the enemy's middle.
            if (facing == 1 && posX2 + widths[0] / 2 > PlayerCharacter.posX4 + PlayerCharacter.frameHeights[0] && posX2 + widths[0] - 16 < PlayerCharacter.posX4 + PlayerCharacter.frameHeights[0]) {
                state = 1;
            }
        }
    }

    private void trackPlayer(int timeLimit) {
        if (PlayerCharacter.posX4 < posX2) {
            facing = 1;
        } else if (PlayerCharacter.posX4 > posX2 + widths[0]) {
            facing = 0;
        }

        // In game mode 2 the attack starts every 41 frames whatever the player's height. Otherwise
        // the player has to stay level for 26 frames.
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

        if (state == 0 && PlayerCharacter.posY4 + PlayerCharacter.frameHeights[0] > posY2 + heights[0] - 4 && PlayerCharacter.posY4 + PlayerCharacter.frameHeights[0] < posY2 + heights[0] + 4) {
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
            Koopa self = this;
            // An enemy well off screen is dropped. Its event tile is restored, so the map can
            // spawn it again later.
            if (active && (self.posX2 < -self.widths[0] || self.posX2 > self.posY + self.widths[0] + 24 || self.posY2 < -self.widths[0] || self.posY2 > self.posX + self.widths[0])) {
                TileMap.eventIds[self.tileRow][self.tileCol] = (byte) self.savedTile;
                self.active = false;
            }

            Koopa cur = this;
            if (active) {
                flipRight = true;
                if (cur.facing == 1) {
                    flipRight = false;
                }

                frameW = cur.widths[cur.state];
                frameH = cur.heights[cur.state];
                offsetX = 0;
                if (cur.facing == 0) {
                    // Wider frames for other states are anchored at the far side when facing
                    // right. Every frame is aligned on the bottom edge.
                    offsetX = cur.widths[cur.state] - cur.widths[0];
                }

                offsetY = cur.heights[cur.state] - cur.heights[0];

                switch (cur.state) {
                    case 0:
                        cur.game.drawSprite(cur.posX2, cur.posY2, frameW, frameH, cur.widths[0] * cur.frameIndexA, 0, cur.frameStand, flipRight);
                        cur.frameIndexA++;
                        if (cur.frameIndexA >= cur.frameDurations[cur.state]) {
                            cur.frameIndexA = 0;
                        }
                        break;
                    case 1:
                        cur.game.drawSprite(cur.posX2 - offsetX, cur.posY2 - offsetY, frameW, frameH, frameW * cur.frameIndexB, 0, cur.frameWalk, flipRight);
                        cur.frameIndexB++;
                        if (cur.frameIndexB >= cur.frameDurations[cur.state]) {
                            cur.frameIndexB = 0;
                            if (cur.behavior == 0) {
                                Koopa inner = cur;
                                // Contact damage is dealt once, at the end of the attack
                                // animation, and only when the player is not already hurt.
                                if (cur.active && PlayerCharacter.hurtTimer <= 0) {
                                    if (inner.facing == 0) {
                                        if (overlaps(inner.posX2 + 20, inner.posY2, inner.widths[inner.state] - 20, inner.heights[inner.state] - 10, PlayerCharacter.posX4, PlayerCharacter.posY4, PlayerCharacter.frameWidths[0], PlayerCharacter.frameHeights[0] - 10)) {
                                            GameCanvas.health -= inner.damage;
                                            PlayerCharacter.state = 13;
                                        }
                                    } else if (inner.facing == 1 && overlaps(inner.posX2, inner.posY2, inner.widths[inner.state] - 20, inner.heights[0], PlayerCharacter.posX4, PlayerCharacter.posY4, PlayerCharacter.frameWidths[0], PlayerCharacter.frameHeights[0])) {
                                        GameCanvas.health -= inner.damage;
                                        PlayerCharacter.state = 13;
                                    }
                                }

                                // After an attack the enemy turns around and undoes the last lunge
                                // shift.
                                cur.frameIndexB = 0;
                                if (cur.facing == 1) {
                                    cur.facing = 0;
                                } else {
                                    cur.facing = 1;
                                }

                                cur.state = 0;
                                cur.posX2 -= cur.pushOffset;
                                cur.pushOffset = 0;
                                break;
                            }

                            if (cur.behavior == 1) {
                                // The post-increment makes the shot fire on the first loop only.
                                // The enemy goes back to standing on the eighth loop, when the old
                                // count is 7.
                                if (cur.hitCount++ > 6) {
                                    cur.hitCount = 0;
                                    cur.frameIndexB = 0;
                                    cur.state = 0;
                                    break;
                                }
                                if (cur.hitCount == 1) {
                                    cur.shoot(cur.damage);
                                }
                                break;
                            }

                            if (cur.behavior == 2) {
                                cur.hitCount = 0;
                                cur.frameIndexB = 0;
                                cur.state = 0;
                                cur.shoot(cur.damage);
                            }
                            break;
                        }

                        // While the attack plays, the enemy is moved so its frame reaches the
                        // player, 8 px into them. The shift is kept in pushOffset so it can be
                        // taken back when the attack ends.
                        if (cur.behavior == 0) {
                            if (flipRight) {
                                cur.pushOffset = PlayerCharacter.posX4 - cur.posX2 - frameW + 8;
                                cur.posX2 += cur.pushOffset;
                                break;
                            }
                            cur.pushOffset = PlayerCharacter.posX4 + PlayerCharacter.frameWidths[0] - cur.posX2 - 8;
                            cur.posX2 += cur.pushOffset;
                        }
                        break;
                    case 2:
                        cur.game.drawSprite(cur.posX2 - offsetX, cur.posY2 - offsetY, frameW, frameH, 0, 0, cur.frameHurt, flipRight);
                        cur.frameIndexC++;
                        if (cur.frameIndexC >= cur.frameDurations[cur.state]) {
                            cur.frameCounter++;
                            // Once the hurt animation ends, it holds for four more frames before a
                            // state change.
                            if (cur.frameCounter > 3) {
                                cur.frameIndexC = 0;
                                // The counter is kept so the death frame ends at once
                                if (cur.dying) {
                                    cur.state = 3;
                                    break;
                                }
                                if (cur.health <= 0) {
                                    cur.state = 3;
                                } else {
                                    // Eight frames of hurtTimer stop fireballs from hitting again
                                    // at once.
                                    cur.hurtTimer = 8;
                                    cur.state = 0;
                                }
                                cur.frameCounter = 0;
                            }
                        }
                        break;
                    case 3:
                        cur.game.drawSprite(cur.posX2 - offsetX, cur.posY2 - offsetY, frameW, frameH, 0, 0, cur.frameShell, flipRight);
                        cur.frameCounter++;
                        // The shell frame shows for four frames, then the enemy is removed.
                        if (cur.frameCounter > 3) {
                            cur.state = 0;
                            cur.active = false;
                            // Only enemies defeated in play drop an item; kill() sets dying, which
                            // stops the drop.
                            if (cur.canDrop && !cur.dying) {
                                BulletList bullets = GameScene.bullets;
                                int itemX = cur.posX2 + 10;
                                int itemY = cur.posY2 + frameH;
                                int originX = itemX;
                                BulletList list = bullets;
                                BulletList.lastIndex = bullets.canvas.nextRandom(0, 2);
                                for (int i = 0; i < list.count; i++) {
                                    if (!list.items[i].selected) {
                                        MenuItem item = list.items[i];
                                        int spawnValue = BulletList.lastIndex;
                                        int originY = itemY;
                                        int targetX = originX;
                                        MenuItem item1 = item;
                                        // The item is centred on the enemy and sits on its feet,
                                        // clamped inside the screen width.
                                        item.left = targetX - item1.width / 2;
                                        item1.top = originY - item1.height;
                                        if (item1.left < 0) {
                                            item1.left = 0;
                                        } else if (item1.left > GameCanvas.screenWidth - item1.width) {
                                            item1.left = GameCanvas.screenWidth - item1.width;
                                        }
                                        item1.selected = true;
                                        item1.pad = 0;
                                        break;
                                    }
                                }
                            }

                            cur.dying = false;
                            cur.canDrop = true;
                            // In mode 2 the tile is restored on death too, so the enemy can come
                            // back.
                            if (GameCanvas.stage == 2) {
                                TileMap.eventIds[cur.tileRow][cur.tileCol] = (byte) cur.savedTile;
                            }
                            cur.frameCounter = 0;
                        }
                        break;
                }
            }
        }

        Koopa self = this;
        // Fireballs keep moving after their owner is gone. With the first constructor
        // fireballCount is 0, so this loop does nothing.
        for (int idx = 0; idx < self.fireballCount; idx++) {
            self.fireballs[idx].move();
            self.fireballs[idx].checkHit(PlayerCharacter.posX4, PlayerCharacter.posY4 - (PlayerCharacter.frameHeights[PlayerCharacter.state] - PlayerCharacter.frameHeights[0]), PlayerCharacter.frameWidths[PlayerCharacter.state], PlayerCharacter.frameHeights[PlayerCharacter.state]);
            self.fireballs[idx].checkBounds();
            self.fireballs[idx].update();
        }
    }
}

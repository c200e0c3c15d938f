/*
 * Reveals one sprite after three 600-multiple ticks. It is first placed centered just below the
 * bottom edge, then rises one pixel per update until its bottom edge reaches the screen bottom.
 */
package unnamed;

public final class IntroScene extends Pattern {

  private int tick = 0;

  public IntroScene(Sprite[] sprites, int kind, int id) {
    super(sprites, kind, id);
    this.state = 2;
    this.sprites[0].visible = false;
    this.sprites[0].addFrame(new int[]{0},0, true);
    this.sprites[0].advance(1, 0, 0, false);
  }

  public final void update(ObjectScreen game, int delta) {
    if ( this.tick > 3 && !this.sprites[0].visible ) this.sprites[0].visible = true;
    if (this.isMultipleOf(delta, 60*10)) this.tick++;
    if(this.tick == 3) { // place the sprite just below the bottom edge
      this.sprites[0].visible = true;
      this.sprites[0].x = game.width/2;
      this.sprites[0].y = game.height + this.sprites[0].sheet.mapHeight/2;
    } else if( this.tick > 3 &&
        this.sprites[0].y + this.sprites[0].sheet.mapHeight/2 > game.height ) {
      // Stops once y + mapHeight/2 equals height.
      this.sprites[0].y--;
    }
  }

  public final int collide(Pattern other, int type) {
    return 0;
  }

}

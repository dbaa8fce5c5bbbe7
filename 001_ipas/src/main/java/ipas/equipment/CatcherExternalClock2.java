/*
 * Gives an AudioCatcher a clock time taken from a MidiPlayer's tick position. During wave-synced
 * playback the player's tick is used directly. Otherwise, repeated reads of an unchanged player
 * position each advance one sample's worth of ticks, so time keeps moving between player updates.
 * reset recomputes that step and clears tick tracking, and setOwner calls it.
 */
package ipas.equipment;

import drasanor.iPasToolkit.MidiPlayer;
import drasanor.pitchRecog.AudioCatcher;
import drasanor.pitchRecog.utils.ExternalClock;

public
class CatcherExternalClock2
extends ExternalClock
{
  //=========================
  //          DATA
  //=========================
  private MidiPlayer midiPlayer;
  private long       currentTick    = -1;
  private long       lastPlayerTick = -1;
  private double     msPerSample    = 0;
  private int        ticksPerSample = 0;

  //=========================
  //      CONSTRUCTION
  //=========================
  public
  CatcherExternalClock2() {
    super();
  }

  public CatcherExternalClock2(MidiPlayer midiPlayer){
    super();
    this.midiPlayer = midiPlayer;
  }

  //=========================
  //         METHODS
  //=========================
  public
  void
  setOwner(AudioCatcher owner) {
    super.setOwner(owner);
    reset();
  }

  public
  void
  reset() {
    super.reset();
    if(getOwner() != null && midiPlayer != null){
      msPerSample = getOwner().getMSecPerSample();
      // Ticks per sample is ticks per ms times ms per sample, truncated: 0.48 ticks/ms at 22.68
      // ms/sample gives 10.88, stored as 10.
      ticksPerSample = new Double(midiPlayer.getTicksPerMSec() * msPerSample).intValue();
    }

    // -1 marks no player position seen yet, so the next getTime takes the player's tick.
    currentTick    = -1;
    lastPlayerTick = -1;
  }

  public
  long
  getTime() {
    // Built without a player, it keeps the plain clock's time.
    if(midiPlayer == null) return super.getTime();

    if(midiPlayer.isWaveSyncPlaying()){
      setTime(midiPlayer.getTickPosition());
      return super.getTime();
    }

    // While the player position is unchanged, advance by one sample's worth of ticks
    long aPlayerTime = midiPlayer.getTickPosition();
    if(aPlayerTime != lastPlayerTick){
       lastPlayerTick = aPlayerTime;
       currentTick    = aPlayerTime;
       setTime(currentTick);
    }else{
      currentTick += ticksPerSample;
      setTime(currentTick);
    }

    return super.getTime();
  }

  public
  double
  getTicksPerMSec() {
    return midiPlayer == null ? super.getTicksPerMSec() : midiPlayer.getTicksPerMSec();
  }
}

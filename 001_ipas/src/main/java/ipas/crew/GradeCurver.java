package ipas.crew;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.Track;

import drasanor.iPasToolkit.MidiUtils;
import drasanor.pyMusicTools.FreqConvertor;

public class GradeCurver
{
	private Crew crew;
	private float startingTempo;
	/**
	 * These maximums are static, so setMaximumBonus on any instance changes them for every
	 * GradeCurver.
	 */
	static int maxDurationBonus = 0;
	static int maxFrequencyBonus = 0;

	public GradeCurver(Crew crew)
	{
		this.crew = crew;
	}

	private int calculateDurationBonus(Track benchmark, int maxBonus)
	{
		double beatsPerMin = startingTempo;
		double beatsPerSec = beatsPerMin / 60.0;
		double ticksPerSec = beatsPerSec * 240.0; //ppqn=240
		double ticksPerMSec = ticksPerSec / 1000.0;
		// Assumes 240 ticks per quarter note. At 120 BPM: 2 beats/s, 480 ticks/s, 0.48 ticks/ms,
		// so 120 ticks per 250 ms and 60 ticks per 125 ms.
		int ticksPer250MSec = new Double(ticksPerMSec * 250.0).intValue();
		int ticksPer125MSec = new Double(ticksPerMSec * 125.0).intValue();

		int shortNoteWeight = 0;
		int longNoteWeight = 0;
		for (int i = 0, n = benchmark.size(); i < n; i++)
		{
			MidiEvent e = benchmark.get(i);
			if (!MidiUtils.isNoteOn(e))
				continue; //skip non NoteOn events
			long startTick = e.getTick();
			e = MidiUtils.findNextNoteOff(benchmark, e);
			long noteTickLength = e.getTick() - startTick;
			if (noteTickLength < ticksPer250MSec)
			{
				shortNoteWeight++;
			}
			else
			{
				longNoteWeight++;
			}
			// A note under 125 ms was already counted as short above, so it adds to the short
			// weight twice.
			if (noteTickLength < ticksPer125MSec)
			{
				shortNoteWeight++;
			}
		}

		//calculate final bonus and cap at maxBonus
		double weight = (double) shortNoteWeight / (double) longNoteWeight;
		// The weight is short notes over long notes. With no long notes the ratio is Infinity,
		// which rounds to Long.MAX_VALUE and is capped to maxBonus. With no notes at all it is
		// NaN, which rounds to 0.
		long bonus = Math.min(Math.round(maxBonus * weight), maxBonus);
		return new Long(bonus).intValue();
	}

	private int calculateFrequencyBonus(Track benchmark, int maxBonus)
	{
		//find the MIDI notes nearest to the threshold frequencies
		FreqConvertor convertor = crew.getFreqConvertor();
		int freq1Note = convertor.getNearestNote(97.999); //G2
		int freq2Note = convertor.getNearestNote(48.999); //G1
		int freq3Note = convertor.getNearestNote(24.5); //G0

		int lowNoteWeight = 0;
		int highNoteWeight = 0;
		for (int i = 0, n = benchmark.size(); i < n; i++)
		{
			MidiEvent e = benchmark.get(i);
			if (!MidiUtils.isNoteOn(e))
				continue; //skip non NoteOn events
			int midiNote = MidiUtils.getData1(e);
			// A note below G2 counts once, below G1 twice and below G0 three times. Anything at G2
			// or above counts once as high.
			if (midiNote < freq1Note)
			{
				lowNoteWeight++;
			}
			else
			{
				highNoteWeight++;
			}
			if (midiNote < freq2Note)
			{
				lowNoteWeight++;
			}
			if (midiNote < freq3Note)
			{
				lowNoteWeight++;
			}
		}

		//calculate final bonus and cap at maxBonus
		double weight = (double) lowNoteWeight / (double) highNoteWeight;
		long bonus = Math.min(Math.round(maxBonus * weight), maxBonus);
		return new Long(bonus).intValue();
	}

	public int calculateBonus(Track benchmark, float startingTempo)
	{
		this.startingTempo = startingTempo;
		int durationBonus;
		int frequencyBonus = calculateFrequencyBonus(benchmark, maxFrequencyBonus);
		// The duration bonus is only halved when the frequency bonus comes out as exactly 0.
		if (frequencyBonus == 0)
		{
			//cut duration bonus in half
			durationBonus = calculateDurationBonus(benchmark, maxDurationBonus / 2);
		}
		else
		{
			durationBonus = calculateDurationBonus(benchmark, maxDurationBonus);
		}
		return frequencyBonus + durationBonus;
	}

	/*
	 * Supports a maximum duration bonus and a maximum frequency bonus.
	 */
	public void setMaximumBonus(int maxDurationBonus, int maxFrequencyBonus)
	{
		this.maxDurationBonus = maxDurationBonus;
		this.maxFrequencyBonus = maxFrequencyBonus;
	}

	/*
	 * Sets the maximum bonuses to 0, so no bonus is awarded by
	 * calculateBonus() until new maximums are set.
	 */
	public void curtainCall()
	{
		setMaximumBonus(0, 0);
	}

	/*
	 * Indicates whether a maximum duration bonus or maximum frequency bonus
	 * was set, which means that a bonus calculation will actually take place.
	 */
	public boolean canCurve()
	{
		// This is true when either maximum is non-zero.
		return (maxDurationBonus != 0) | (maxFrequencyBonus != 0);
	}
}

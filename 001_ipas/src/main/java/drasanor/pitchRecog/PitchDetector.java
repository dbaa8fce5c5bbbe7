/*
 * Estimates the pitch of each incoming audio packet on a background thread and reports the result
 * to registered listeners. start loads the tuning parameters, creates the packet queue and
 * launches the thread. run then pops packets and passes each one through processPacket: samples
 * are prepared, gain-adjusted and smoothed, then an absolute-difference correlation is computed.
 * Its dips ("bounces") are found and cleaned up, and their average spacing becomes a frequency
 * with a reliability grade. collectAudioPacket feeds the queue only while the state is running.
 * stop drains the queue before the thread ends, while flush discards what is left.
 */
package drasanor.pitchRecog;

import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.min;

import java.util.Vector;

import drasanor.pitchRecog.events.PitchDetectorEvent;
import drasanor.pitchRecog.events.PitchDetectorListener;
import drasanor.pitchRecog.utils.AudioPacket;
import drasanor.pitchRecog.utils.AudioPacketQueue;
import drasanor.pitchRecog.utils.DetectorPacket;
import drasanor.pitchRecog.utils.ExpectedFrequencies;
import drasanor.pyMusicTools.MusicInstrument;
import drasanor.toolkit.ParameterReader;

public class PitchDetector implements Runnable {
	/**
	 * State values passed to listeners through notifyStateChanged; STATE_STOPPING is the signal
	 * that makes the run loop exit.
	 */
	public static int STATE_STOPPED = 0, STATE_RUNNING = 2, STATE_STOPPING = 4;
	private int state = STATE_STOPPED;

	private String parameterPath;
	private AudioPacketQueue audioQueue = null;
	private Thread thread;
	/**
	 * Holds PitchDetectorListener objects; every notify method walks it by index.
	 */
	private Vector listeners = new Vector();
	private boolean flushed = false;

	/**
	 * Positive values are a fixed left shift, negative values select AGC, and zero leaves the
	 * samples unchanged.
	 */
	private int gainShift;
	private int preFilterPasses;
	private int corrBandWidth;
	private boolean bestCorrelationStart1;
	/**
	 * Percentage of the packet searched for the correlation start; -1 disables this option.
	 */
	private int bestCorrelationStart2;
	private int postFilterPasses;
	private int amplitudeTrigger;
	private int transformThreshold;
	private int maximaThreshold;
	private int maximaWindow;
	private int maximaDelta;
	private int acceptablePeriodDiff;
	private int acceptablePeriodCount;
	private boolean filterOvertones;
	private boolean filterUndertones;
	private boolean checkBounds;
	private int highFreqClip;
	private int lowFreqClip;
	private boolean compression;

	private MusicInstrument instrument = null;
	private ExpectedFrequencies expectedFrequencies = null;

	private double sampleRate = 0.0, highFrequencyBound = 0.0,
			lowFrequencyBound = 0.0, highest = -1.0, lowest = -1.0;

	/**
	 * Reused for sample ranges, correlation ranges and bounce gaps, so largest and smallest mean
	 * whatever the producing method measured.
	 */
	private class Extents {
		// store min/max values in a group so they can be returned together from functions
		int largest = 0, smallest = 0;
		public Extents(int largest, int smallest) {
			super();
			this.largest = largest;
			this.smallest = smallest;
		}
	}

	/**
	 * Reused between packets and reallocated only when the packet length changes; in compression
	 * mode it holds two packets' worth of kept samples.
	 */
	private short samples[] = new short[0];
	private long packetCount = 0;// count packets for compression mode, and keep track of timestamp for timming info
	private long timestamp;

	public static int LOG_DISABLE = 0;
	public static int LOG_RECORD = 1;
	public static int LOG_PLAYBACK = 2;
	private int logMode = LOG_DISABLE;
	private boolean logPlaybackFinished = false;

	private Watchdog watchdog = null;

	public PitchDetector(String parameterPath) {
		super();
		this.parameterPath = parameterPath;
	}

	/**
	 * The file value is read first, even when an instrument is set, and is handed to the
	 * instrument as its fallback for the same key.
	 */
	private int getIntParam(ParameterReader parameters, String key)
			throws Exception {
		// get parameter value from instrument if available, otherwise from
		// parameters
		int value = parameters.getIntValue(key);
		if (instrument == null)
			return value;
		else
			return instrument.getIntValue(key, value);
	}

	private boolean getBooleanParam(ParameterReader parameters, String key)
			throws Exception {
		// get parameter value from instrument if available, otherwise from
		// parameters
		boolean value = parameters.getBooleanValue(key);
		if (instrument == null)
			return value;
		else
			return instrument.getBooleanValue(key, value);
	}

	private boolean loadParameters() {
		try {
			ParameterReader parameters = new ParameterReader(parameterPath, null);

			// This queue size comes straight from the file, without the instrument override, and
			// each call builds a new queue object.
			audioQueue = new AudioPacketQueue(
					parameters.getIntValue("PD_MaxSampleBuffers"));

			gainShift = getIntParam(parameters, "PD_UseGainAdjust");
			preFilterPasses = getIntParam(parameters, "PD_UsePreFilter");
			amplitudeTrigger = getIntParam(parameters, "PD_AmplitudeTrigger");
			corrBandWidth = getIntParam(parameters, "PD_CorrBandWidth");
			bestCorrelationStart1 = getBooleanParam(parameters,
					"PD_BestCorrelationStart1");
			bestCorrelationStart2 = getIntParam(parameters,
					"PD_BestCorrelationStart2");
			postFilterPasses = getIntParam(parameters, "PD_UsePostFilter");
			transformThreshold = getIntParam(parameters,
					"PD_TransformThreshold");
			maximaThreshold = getIntParam(parameters, "PD_MaximaThreshold");
			maximaWindow = getIntParam(parameters, "PD_MaximaWindow");
			maximaDelta = getIntParam(parameters, "PD_MaximaDelta");
			acceptablePeriodDiff = getIntParam(parameters,
					"PD_AcceptablePeriodDiff");
			acceptablePeriodCount = getIntParam(parameters,
					"PD_AcceptablePeriodCount");
			filterOvertones = getBooleanParam(parameters,"PD_FilterOvertones");
			filterUndertones = getBooleanParam(parameters,"PD_FilterUndertones");
			filterUndertones = getBooleanParam(parameters,"PD_FilterUndertones");
			checkBounds = getBooleanParam(parameters, "PD_CheckBounds");
			highFreqClip = getIntParam(parameters, "PD_HighFreqClip");
			lowFreqClip = getIntParam(parameters, "PD_LowFreqClip");
			compression = getBooleanParam(parameters, "PD_Compression");

			// Reapplies the stored log mode to the queue just created, because setLogMode only
			// stores the mode while no queue exists.
			setLogMode(logMode);
		} catch (Exception e) {
			reportError(e.getMessage());
			return false;
		}

		// Reached only after all values have loaded, so a failed load leaves the watchdog showing
		// the previous settings.
		applyWatchdogSettings();
		return true;
	}

	private void applyWatchdogSettings() {
		if (watchdog != null) {
			watchdog.set("PD_UseGainAdjust", gainShift);
			watchdog.set("PD_AmplitudeTrigger", amplitudeTrigger);
			watchdog.set("PD_UsePreFilter", preFilterPasses);
			watchdog.set("PD_UsePostFilter", postFilterPasses);
			watchdog.set("PD_AcceptablePeriodDiff", acceptablePeriodDiff);
			watchdog.set("PD_AcceptablePeriodCount", acceptablePeriodCount);
			watchdog.set("PD_FilterOvertones", filterOvertones);
			watchdog.set("PD_FilterUndertones", filterUndertones);
			watchdog.set("PD_BestCorrelationStart1", bestCorrelationStart1);
			watchdog.set("PD_BestCorrelationStart2", bestCorrelationStart2);
			watchdog.set("PD_TransformThreshold", transformThreshold);
			watchdog.set("PD_MaximaThreshold", maximaThreshold);
			watchdog.set("PD_MaximaWindow", maximaWindow);
			watchdog.set("PD_MaximaDelta", maximaDelta);
			watchdog.set("PD_CheckBounds", checkBounds);
			watchdog.set("PD_HighFreqClip", highFreqClip);
			watchdog.set("PD_LowFreqClip", lowFreqClip);
			watchdog.set("PD_Compression", compression);
		}
	}

	private void setState(int newState) {
		state = newState;
		notifyStateChanged();
	}

	/**
	 * Returns true only when samples holds a full buffer ready for analysis. It returns false for
	 * a null packet and for the first packet of a compressed pair.
	 */
	private boolean prepareSamples(AudioPacket audioPacket) {
		// prepare the audio packet (and "decompress", if needed) sometimes the
		// method effectively ends
		if (audioPacket == null) {
			if (logMode == LOG_PLAYBACK)
				notifyLogPlaybackFinished();

			return false;
		}

		if (samples.length != audioPacket.getSample().length)
			samples = new short[audioPacket.getSample().length];

		sampleRate = audioPacket.getFormat().getSampleRate();
		if (compression) {
			// Only every second sample is kept, so the effective rate halves; for example, 44100
			// becomes 22050.
			sampleRate /= 2.0;

			// collect samples into proper position if compressed
			short[] audioPacketSample = audioPacket.getSample();
			// Packets alternate between the halves: even counts fill from index 0 and odd counts
			// fill from the middle. A 1024-sample packet therefore contributes 512 samples.
			boolean firstHalf = (packetCount++ % 2) == 0;
			int j;
			if (firstHalf)
				j = 0;
			else
				j = samples.length / 2;
			for (int i = 0, len = audioPacketSample.length; i < len; i++, i++)
				// "decompress" data
				samples[j++] = audioPacketSample[i];
			if (firstHalf) {
				// The pair is reported with the timestamp of its first packet.
				timestamp = audioPacket.getTimestamp();
				return false;
			}
		} else {
			// don't "decompress", was not compressed
			System.arraycopy(audioPacket.getSample(), 0, samples, 0,
					samples.length);
			timestamp = audioPacket.getTimestamp();
		}

		return true;
	}

	private void processPacket(AudioPacket audioPacket) {
		if (!prepareSamples(audioPacket))
			return;

		if (watchdog != null)
			watchdog.count("Total samples processed");

		// Without expected frequencies, both bounds become -1, which later turns off harmonic
		// filtering.
		if (expectedFrequencies != null) {
			expectedFrequencies.setTime(timestamp);
			highest = expectedFrequencies.getHighest();
			lowest = expectedFrequencies.getLowest();
		} else {
			highest = -1.0;
			lowest = -1.0;
		}

		// Taken before any gain change, so velocity reflects the raw trough depth.
		int velocity = abs(findSmallest(samples));// find magnitude of smallest sample

		if (gainShift > 0)
			applyGainAdjust(samples);
		else if (gainShift < 0)
			// apply automatic gain control
			applyAgc(samples);

		for (int i = 0; i < preFilterPasses; i++)
			// smooth
			smooth(samples);

		int smallestFilteredSample = findSmallest(samples);
		// The trough is compared with the trigger. A packet whose most negative sample stays above
		// amplitudeTrigger is treated as quiet and reported as frequency 0 with good reliability.
		if (smallestFilteredSample > amplitudeTrigger) {
			// below amplitude threshold
			if (watchdog != null)
				watchdog.count("Below PD_AmplitudeTrigger");
			notifyFrequencyFound(0, 0, timestamp, audioPacket.getTicksPerMSec(),
					DetectorPacket.RESULT_GOOD_RELIABILITY);
			return;
		}

		int[] correlation = correlate(samples);

		for (int i = 0; i < postFilterPasses; i++)
			// smooth
			smooth(correlation);

		Extents correlationExtents = correlationExtents(correlation);
		int[] bounces = findBounces(correlationExtents, correlation);

		// findBounces has already rescaled correlation in place, so this retry smooths the
		// rescaled values once more and searches them again.
		if (bounces.length < 2) {
			smooth(correlation);
			correlationExtents = correlationExtents(correlation);
			bounces = findBounces(correlationExtents, correlation);
		}

		// The cleanup order matters: the far first dip is dropped before echo gaps are merged
		// away, and harmonic filtering sees only the cleaned list.
		bounces = dropFirstBounce(bounces);

		bounces = removeEchoBounces(bounces);

		if (shouldFilterHarmonics(bounces)) {
			if (filterUndertones)
				bounces = addUndertones(bounces);// do undertones before overtones

			if (filterOvertones)
				bounces = filterOvertones(bounces);
		}

		Extents bounceExtents = bounceExtents(bounces);

		int reliability = computeReliability(bounceExtents, bounces);
		double frequency = computeFrequency(bounces, audioPacket);
		// Bounds checking only downgrades reliability; the computed frequency is still reported.
		if (checkBounds && !isInBounds(frequency)) {
			reliability = DetectorPacket.RESULT_NOT_RELIABLE;
			if (watchdog != null && frequency != 0)
				watchdog.count("Out of bounds (NOT_RELIABLE)");
		}

		// notify of found frequency
		notifyFrequencyFound(frequency, velocity, timestamp,
				audioPacket.getTicksPerMSec(), reliability);
	}

	/**
	 * The shift is chosen from the peak magnitude so that the result stays below 8192. For
	 * example, a peak of 600 gets a shift of 3 and becomes 4800. Peaks of 4095 or more are left
	 * unshifted.
	 */
	private void applyAgc(short[] sample) {
		// do automatic gain control up to 4 bits (= 16x increase)
		Extents extents = findExtents(sample);
		int absBiggest = max(extents.largest, abs(extents.smallest));
		// Signals whose peak is smaller than the trigger magnitude are not amplified.
		if (absBiggest < abs(amplitudeTrigger))
			return;// diff too small

		int iEnd = sample.length;
		int bitShift = 0;
		// determine number of bit shifts left needed
		if (absBiggest < 511)
			bitShift = 4;
		else if (absBiggest < 1023)
			bitShift = 3;
		else if (absBiggest < 2047)
			bitShift = 2;
		else if (absBiggest < 4095)
			bitShift = 1;

		// apply shift left on samples
		for (int i = 0; i < iEnd; i++)
			sample[i] = (short) (sample[i] << bitShift);

		if (watchdog != null)
			watchdog.count("AGC: " + bitShift + " bit shift left");
	}

	/**
	 * The cast keeps only the low 16 bits, so shifted samples beyond the short range wrap around.
	 */
	private void applyGainAdjust(short[] sample) {
		if (gainShift <= 0)
			return;

		int iEnd = sample.length;
		// apply shift left on samples
		for (int i = 0; i < iEnd; i++)
			sample[i] = (short) (sample[i] << gainShift);
	}

	/**
	 * Works in place, so each average uses the already smoothed left neighbour. The first and last
	 * elements are left unchanged, and shortValue truncates toward zero.
	 */
	private void smooth(short[] sample) {
		short[] dstArray = sample;
		int iEnd = dstArray.length - 1;
		for (int i = 1; i < iEnd; i++)
			// average with neighbours
			dstArray[i] = new Double((dstArray[i - 1] + dstArray[i] + dstArray[i + 1]) / 3.0)
					.shortValue();
	}

	/**
	 * Same in-place three-point average as the short version, applied to correlation totals.
	 */
	private void smooth(int[] sample) {
		int[] dstArray = sample;
		int iEnd = dstArray.length - 1;
		for (int i = 1; i < iEnd; i++)
			// average with neighbours
			dstArray[i] = new Double((dstArray[i - 1] + dstArray[i] + dstArray[i + 1]) / 3.0)
					.intValue();
	}

	private int findSmallest(short[] sample) {
		// find min value
		int smallest = Short.MAX_VALUE;
		int iEnd = sample.length;
		for (int i = 1; i < iEnd; i++)
			smallest = min(sample[i], smallest);

		return smallest;
	}

	private Extents findExtents(short[] sample) {
		// find min/max value
		int smallest = Short.MAX_VALUE;
		int largest = Short.MIN_VALUE;
		int iEnd = sample.length;
		for (int i = 1; i < iEnd; i++) {
			int value = sample[i];
			smallest = min(value, smallest);
			largest = max(value, largest);
		}

		return new Extents(largest, smallest);
	}

	/**
	 * Returns the position of the lowest sample within a search window, and correlate uses it as
	 * its first lag. The window is one expected period when option 1 applies and expected
	 * frequencies exist. Otherwise it is the given percentage of the packet, or 0 when neither
	 * option applies.
	 */
	private int findStartIndex(short samples[]) {
		// implements different PD_BestCorrelationStart options
		if ((bestCorrelationStart1 == false)
				&& (bestCorrelationStart2 == -1))
			return 0;
		else {
			int iMaxEnd = samples.length - (corrBandWidth * 2);
			int iEnd;

			if ((bestCorrelationStart1) && (expectedFrequencies != null)) {
				// search up to one period of the middle of the expected frequency range
				double freq = (highest + lowest) / 2.0;
				// For example, at a sample rate of 44100 with a midpoint of 441 Hz, the search
				// covers 100 samples. Here lowest still means the field, because the local
				// variable of the same name is declared below.
				iEnd = new Double(sampleRate / freq).intValue();
			} else if (bestCorrelationStart2 != -1)
				// search the given percentage of the samples
				iEnd = samples.length * bestCorrelationStart2 / 100;
			else
				return 0;

			// don't start too close to the end, or you'll correlate indexes
			// outside bounds of array
			iEnd = min(iEnd, iMaxEnd);
			int index = 0;
			// This local shadows the lowest field for the rest of the method.
			int lowest = Short.MAX_VALUE;
			for (int i = 0; i < iEnd; i++)
				if (samples[i] < lowest) {
					lowest = samples[i];
					index = i;
				}

			return index;
		}
	}

	/**
	 * Each total at index k is the sum of |s[i] - s[i + lag]| over the first corrBandWidth
	 * samples, with lag = iBegin + k. Small totals mark lags where the waveform repeats. The
	 * largest index read is length - 2, and iBegin must not exceed length - corrBandWidth, or the
	 * array size would be negative.
	 */
	private int[] correlate(short[] sample) {
		int correlationIndex = 0;
		int iBegin = findStartIndex(sample);

		int iEnd = sample.length - corrBandWidth;

		// create the correlation buffers
		iEnd = sample.length - corrBandWidth;
		int[] totals = new int[iEnd - iBegin];

		for (int bandPosn = iBegin; bandPosn < iEnd; bandPosn++) {
			int total = 0;
			for (int i = 0; i < corrBandWidth; i++)
				total += abs(sample[i] - sample[i + bandPosn]);

			totals[correlationIndex++] = total;
		}

		return totals;
	}

	/**
	 * Zero totals are skipped when finding the smallest, so a zero-lag match does not set the
	 * floor. If every total is zero, smallest stays at Integer.MAX_VALUE.
	 */
	private Extents correlationExtents(int[] totals) {
		// find smallest/largest values in correlation data
		int correlationLargest = 0, correlationSmallest = Integer.MAX_VALUE;

		int iEnd = totals.length;

		for (int i = 0; i < iEnd; i++) {
			int value = totals[i];
			if (value > correlationLargest)
				correlationLargest = value;

			if ((value < correlationSmallest) && (value > 0))
				correlationSmallest = value;
		}

		return new Extents(correlationLargest, correlationSmallest);
	}

	/**
	 * Returns indexes into totals, not lags. Because only the gaps between bounces are used later,
	 * the iBegin offset cancels out.
	 */
	private int[] findBounces(Extents correlationExtents, int[] totals) {
		Vector vBounces = new Vector();

		int lastTotal;

		double width = correlationExtents.largest - correlationExtents.smallest;
		// Nothing is searched when the whole curve stays small or is flat, and the method then
		// returns an empty array.
		if ((correlationExtents.largest > transformThreshold)
				&& (width != 0)) {

			// transform data in correlation buffer to fixed range
			int total;
			int iEnd = totals.length;
			lastTotal = Short.MAX_VALUE;

			for (int i = 0; i < iEnd; i++) {
				// Rescales to 0..150. For example, with smallest 200, largest 3200 and a value of
				// 1700, the result is 1500*150/3000 = 75. Zero totals fall below the floor and
				// become negative.
				double dblTotal = (((totals[i] - correlationExtents.smallest) * 150.0) / width);
				total = new Double(dblTotal).intValue();
				// Equal neighbours are nudged apart so the strict comparisons below can still tell
				// them apart. For example, 5,5,5 becomes 5,6,5.
				if (total == lastTotal)
					total++;

				totals[i] = total;
				lastTotal = total;
			}

			// find maxima - peaks in correlation data
			lastTotal = 10;
			// The window bounds keep i - maximaWindow and i + maximaWindow inside the array.
			for (int i = maximaWindow; i < iEnd - maximaWindow; i++) {
				// A dip is accepted when it is a local minimum, lies at least maximaDelta below
				// the values maximaWindow away on both sides, and stays under the previous
				// accepted dip plus maximaThreshold. The first comparison uses 10 in place of a
				// previous dip.
				if ((totals[i] < maximaThreshold + lastTotal)
						&& (totals[i - 1] > totals[i])
						&& (totals[i] <= totals[i + 1])
						&& (totals[i - maximaWindow] - maximaDelta > totals[i])
						&& (totals[i] < totals[i + maximaWindow] - maximaDelta)) {
					vBounces.addElement(new Integer(i));
					lastTotal = totals[i];
				}
			}
		}
		else if (watchdog != null) {
			if (width == 0)
				watchdog.count("Correlation flat lined");
			else
				watchdog.count("Correlation too low (below MaximaThreshold)");
		}

		// convert to int array
		int[] bounces = new int[vBounces.size()];
		for (int i = 0; i < bounces.length; i++)
			bounces[i] = ((Integer) vBounces.elementAt(i)).intValue();

		return bounces;
	}

	/**
	 * With fewer than two bounces, no gap is measured, so largest stays 0 and smallest stays
	 * Short.MAX_VALUE.
	 */
	private Extents bounceExtents(int[] bounces) {
		// find min/max distances between consecutive bounces
		int bounceSmallest = Short.MAX_VALUE, bounceLargest = 0;
		int numBounces = bounces.length;
		for (int i = 0; i < numBounces - 1; i++) {
			int samplesPerBounce = bounces[i + 1] - bounces[i];
			bounceSmallest = min(bounceSmallest, samplesPerBounce);
			bounceLargest = max(bounceLargest, samplesPerBounce);
		}

		return new Extents(bounceLargest, bounceSmallest);
	}

	private int[] dropFirstBounce(int[] bounces) {
		int bounceLen = bounces.length;
		if (bounceLen < 3)
			// always keep first 2
			return bounces;

		int p1 = bounces[1] - bounces[0];
		int p2 = bounces[2] - bounces[1];
		// For example, bounces 10, 200, 250 give gaps of 190 and 50; since 190 > 150, bounce 10 is
		// removed.
		if (p1 > p2 * 3) {
			// first bounce is too far away from the next ones, throw it out
			int[] newBounces = new int[bounceLen - 1];
			for (int i = 1; i < bounceLen; i++)
				newBounces[i - 1] = bounces[i];

			if (watchdog != null)
				watchdog.count("Threw out 1st bounce");

			return newBounces;
		} else
			return bounces;
	}

	/**
	 * A bounce within 5 of its predecessor in the input is dropped. The comparison is against the
	 * original neighbour, not the last kept bounce, so 100, 104, 108, 200 becomes 100, 200.
	 */
	private int[] removeEchoBounces(int[] bounces) {
		// bounces with small distance come from echos
		int len = bounces.length;
		if (len < 2)
			return bounces;

		Vector vBounces = new Vector();
		vBounces.addElement(new Integer(bounces[0]));

		for (int i = 1; i < bounces.length; i++)
			if (bounces[i] - bounces[i - 1] > 5)
				vBounces.addElement(new Integer(bounces[i]));

		if ((watchdog != null) && (vBounces.size() != bounces.length))
			watchdog.count("Bounce echo");

		// copy restuls back into array
		bounces = new int[vBounces.size()];

		for (int i = 0; i < bounces.length; i++)
			bounces[i] = ((Integer) vBounces.elementAt(i)).intValue();

		return bounces;
	}

	/**
	 * Filtering is allowed only when expected bounds are known and at least two gaps already fall
	 * within one expected period.
	 */
	private boolean shouldFilterHarmonics(int[] bounces) {
		if ((filterOvertones == false) && (filterUndertones == false))
			return false;

		// need to know expected frequencies to filter overtones
		if (expectedFrequencies == null)
			return false;

		if ((highest <= 0) | (lowest <= 0))
			return false;

		// filter if an intervals corresponds to an expected frequency range
		int numBounces = bounces.length;
		if (numBounces < 2)
			return false;

		// The period range is widened by one sample on each side. For example, at 8000 Hz with
		// lowest 200 and highest 400, gaps from 19 to 41 samples count.
		int mostSamples = new Double(sampleRate / lowest).intValue() + 1;
		int leastSamples = new Double(sampleRate / highest).intValue() - 1;

		int inRange = 0;

		for (int i = 1; i < bounces.length; i++) {
			// determine # samples per lowest peak
			int samplesPerPeriod = bounces[i] - bounces[i - 1];

			// check # samples per period
			if ((samplesPerPeriod <= mostSamples)
					&& (samplesPerPeriod >= leastSamples))
				inRange++;
		}

		if (inRange < 2)
			return false;
		else
			return true;
	}

	/**
	 * Scans from the left and merges a gap with the next one when their sum falls within
	 * [expectedLow, expectedHigh]. A merged pair is consumed together. The last gap gets a sum of
	 * -1, so it is normally copied unchanged.
	 */
	private int[] combineDiffs(int[] diffs, int expectedHigh, int expectedLow) {
		// combine diffs if needed
		int k = 0, i = 0;
		int newDiffs[] = new int[diffs.length];

		for (; i < diffs.length; i++) {
			int sum = -1;

			if (i < diffs.length - 1)
				sum = diffs[i] + diffs[i + 1];

			if ((sum <= expectedHigh) && (sum >= expectedLow)) {
				newDiffs[k++] = sum;
				i++;
			} else
				newDiffs[k++] = diffs[i];
		}

		int[] rslt = new int[k];
		for (i = 0; i < k; i++)
			rslt[i] = newDiffs[i];

		return rslt;
	}

	private int[] filterOvertones(int[] bounces) {
		// frequencies with twice the expected can confuse expectations
		int numBounces = bounces.length;
		int mostSamples = new Double(sampleRate / lowest).intValue() + 1;
		int leastSamples = new Double(sampleRate / highest).intValue() - 1;

		// if two adjacent diffs together correspond to an expected period, merge them
		int[] diffs = new int[numBounces - 1];
		for (int i = 0; i < diffs.length; i++)
			diffs[i] = bounces[i + 1] - bounces[i];

		// The first pass merges pairs that add up to half a period, and the second merges pairs
		// that add up to a full period. With the range 19..41, the gaps 10,10,10,10 become 20,20
		// and then 40.
		diffs = combineDiffs(diffs, mostSamples / 2, leastSamples / 2);
		diffs = combineDiffs(diffs, mostSamples, leastSamples);

		if ((watchdog != null) && (diffs.length != numBounces - 1))
			watchdog.count("Overtones");

		// convers diffs to bounces
		int[] newBounces = new int[diffs.length + 1];
		newBounces[0] = bounces[0];
		for (int i = 1; i < newBounces.length; i++)
			newBounces[i] = newBounces[i - 1] + diffs[i - 1];

		return newBounces;
	}

	/**
	 * Splits a gap that spans two or three expected periods by inserting evenly spaced bounces.
	 * With the range 19..41, a gap of 60 gets a midpoint at +30. A gap of 100 gets bounces at +33
	 * and +66, because integer division gives (100/3)*2.
	 */
	private int[] addUndertones(int[] bounces) {
		// initial frequencies at half can confuse expections
		int numBounces = bounces.length;
		int mostSamples = new Double(sampleRate / lowest).intValue() + 1;
		int leastSamples = new Double(sampleRate / highest).intValue() - 1;

		int mostSamples2 = mostSamples * 2;
		int leastSamples2 = leastSamples * 2;
		int mostSamples3 = mostSamples * 3;
		int leastSamples3 = leastSamples * 3;

		Vector rslt = new Vector();
		rslt.addElement(new Integer(bounces[0]));

		for (int i = 1; i < numBounces; i++) {
			// if an interval corresponds to an expected frequency, add bounce
			// half way
			int samplesPerPeriod = bounces[i] - bounces[i - 1];

			// The two-period test comes first, so a gap matching both ranges (57 to 82 here) is
			// split in half.
			if ((samplesPerPeriod <= mostSamples2)
					&& (samplesPerPeriod >= leastSamples2)) {
				if (watchdog != null)
					watchdog.count("Undertones (1/2 freq)");
				rslt.addElement(new Integer(bounces[i - 1]
						+ samplesPerPeriod / 2));
			} else if ((samplesPerPeriod <= mostSamples3)
					&& (samplesPerPeriod >= leastSamples3)) {
				// interval matches a third of the expected frequency, add two
				// bounces in between
				if (watchdog != null)
					watchdog.count("Undertones (1/3 freq)");
				rslt.addElement(new Integer(bounces[i - 1]
						+ samplesPerPeriod / 3));
				rslt.addElement(new Integer(bounces[i - 1]
						+ samplesPerPeriod / 3 * 2));
			}

			rslt.addElement(new Integer(bounces[i]));
		}

		// copy result back into array
		int[] newBounces = new int[rslt.size()];
		for (int i = 0; i < newBounces.length; i++)
			newBounces[i] = ((Integer) rslt.elementAt(i)).intValue();

		return newBounces;
	}

	/**
	 * Grades in order: no bounce or a single bounce is not reliable, and a count up to
	 * acceptablePeriodCount is poor. Any bounce at index 0 is not reliable. Gaps whose spread
	 * exceeds acceptablePeriodDiff percent of the smallest gap are poor. For example, gaps from 40
	 * to 46 at 10% give 6 > 4.0, which is poor.
	 */
	private int computeReliability(Extents bounceExtents, int[] bounces) {
		int numBounces = bounces.length;
		if (numBounces == 0) {
			if (watchdog != null)
				watchdog.count("No bounces (NOT_RELIABLE)");
			return DetectorPacket.RESULT_NOT_RELIABLE;
		} else if (numBounces <= 1) {
			if (watchdog != null)
				watchdog.count("One bounce (NOT_RELIABLE)");
			return DetectorPacket.RESULT_NOT_RELIABLE;
		} else if (numBounces <= acceptablePeriodCount) {
			// not enough samples to work with
			if (watchdog != null)
				watchdog
						.count("Bounces below PD_AcceptablePeriodCount (POOR_RELIABILITY)");
			return DetectorPacket.RESULT_POOR_RELIABILITY;
		} else {
			// no bounce may sit at index zero
			for (int i = 0; i < numBounces; i++)
				if (bounces[i] == 0) {
					if (watchdog != null)
						watchdog.count("Bounces with zero value (NOT_RELIABLE)");
					return DetectorPacket.RESULT_NOT_RELIABLE;
				}

			// bounces must be fairly evenly spaced
			if (bounceExtents.largest - bounceExtents.smallest > bounceExtents.smallest
					* (acceptablePeriodDiff / 100.0)) {
				if (watchdog != null)
					watchdog
							.count("Bounce differences exceed PD_AcceptablePeriodDiff (POOR_RELIABILITY)");
				return DetectorPacket.RESULT_POOR_RELIABILITY;
			}
		}

		if (watchdog != null)
			watchdog.count("Bounces good (GOOD_RELIABILITY)");

		return DetectorPacket.RESULT_GOOD_RELIABILITY;
	}

	/**
	 * The fixed clip limits apply first. Then the caller's bounds apply, where 0.0 means a limit
	 * is not set.
	 */
	private boolean isInBounds(double frequency) {
		// check frequency within bounds
		if ((frequency < lowFreqClip) | (frequency > highFreqClip))
			return false;

		if ((highFrequencyBound == 0.0) && (lowFrequencyBound == 0.0))
			return true;// infnite boundary
		else if (highFrequencyBound == 0.0)
			return frequency >= lowFrequencyBound;// low bounds only
		else
			return (frequency <= highFrequencyBound)
					&& (frequency >= lowFrequencyBound);
	}

	/**
	 * Averages the period over all bounces rather than using single gaps. For example, bounces 10,
	 * 50, 90 at 8000 Hz give 80/2 = 40 samples, which is 200 Hz.
	 */
	private double computeFrequency(int[] bounces, AudioPacket audioPacket) {
		// convert bounces to an approximate frequency value
		int numBounces = bounces.length;

		if (numBounces <= 1)
			return 0;
		else {
			double samples = bounces[numBounces - 1] - bounces[0];

			double periods = numBounces - 1;
			double samplesPerPeriod = samples / periods;

			return sampleRate / samplesPerPeriod;
		}
	}

	/* thread's implementation */
	public synchronized void start() {
		// Only a stopped detector can start, and a parameter failure leaves it stopped after the
		// error is reported.
		if (state != STATE_STOPPED)
			return;

		if (loadParameters() == false)
			return;

		flushed = false;// not flushed

		thread = new Thread(this);
		thread.setName("PitchDetector");
		// The state must be running before the thread starts; otherwise run's while test would
		// fail at once and the thread would end.
		setState(STATE_RUNNING);
		thread.start();
	}

	/**
	 * Only requests the stop. The thread finishes its current packet, drains the queue and then
	 * reports STATE_STOPPED itself.
	 */
	public synchronized void stop() {
		if (isRunning())
			setState(STATE_STOPPING);
	}

	public synchronized void stop(boolean flush) {
		if (flush)
			flush();
		else
			stop();
	}

	public synchronized void flush() {
		// stop without processing the remaining packets
		flushed = true;

		if (isRunning())
			setState(STATE_STOPPING);
	}

	public boolean isRunning() {
		return (state == STATE_RUNNING) && (thread != null);
	}

	public boolean isFlushed() {
		// used to determine if thread was stopped with flush or not
		return flushed;
	}

	/**
	 * Runs on the detector thread, so every listener callback made during processing happens on
	 * this thread.
	 */
	public void run() {
		// process queued packets, sleeping while the queue is empty
		while (isRunning()) {
			if (audioQueue.isEmpty())// nothing in queue
				try {
					Thread.sleep(100);// go to sleep once
				} catch (Exception e) {
				}
			else
				processPacket((AudioPacket) audioQueue.pop());

			// Catches playback that runs out while the queue is empty, when no null packet reaches
			// prepareSamples.
			if ((logMode == LOG_PLAYBACK) && (audioQueue.isReadingLog() == false))
				// ended earlier than packets are being processed
				notifyLogPlaybackFinished();
		}

		// A plain stop processes every queued packet before ending, while flush drops them.
		if (isFlushed() == false) {
			// empty queue
			while (audioQueue.isEmpty() == false)
				processPacket((AudioPacket) audioQueue.pop());
		}

		// Clearing thread before the final state change keeps isRunning false during the
		// listeners' stopped callbacks.
		thread = null;
		setState(STATE_STOPPED);
	}

	/* interface */
	public void setFrequencyBounds(double highLimit, double lowLimit) {
		// Zero means a bound is not set; see isInBounds.
		highFrequencyBound = highLimit;
		lowFrequencyBound = lowLimit;
	}

	public void setInstrument(MusicInstrument instrument) {
		this.instrument = instrument;
		// Reloading builds a new queue object, so packets waiting in the previous queue are no
		// longer processed. Listeners hear of the change only when the reload succeeds.
		if (loadParameters())
			notifyInstrumentChanged();
	}

	public void collectAudioPacket(AudioPacket packet) {
		// Packets that arrive while the detector is not running are ignored without an error.
		if (isRunning()) {
			if (audioQueue.push(packet) == false)
				reportError("AudioPacketQueue overflow in PitchDetector.");
		}
	}

	public void setLogMode(int mode) {
		logMode = mode;// record new log mode

		if (audioQueue == null)
			return;// queue not created yet, applied when parameters are loaded

		// Any current log is stopped first, so switching modes never leaves two logs active.
		audioQueue.stopLog();

		if (logMode == LOG_RECORD)
			audioQueue.recordLog("audioPackets.log");

		if (logMode == LOG_PLAYBACK)
			audioQueue.playLog("audioPackets.log");
	}

	public int getLogMode() {
		return logMode;
	}

	public void setWatchdog(Watchdog watchdog) {
		this.watchdog = watchdog;

		if (watchdog != null)
			watchdog.timestamp("Started");

		// Pushes the current settings so a newly attached watchdog shows the values in effect.
		applyWatchdogSettings();
	}

	public void setExpectedFrequencies(ExpectedFrequencies expectedFrequencies) {
		this.expectedFrequencies = expectedFrequencies;
	}

	/**
	 * Returns 0 until parameters have been loaded once and a queue exists.
	 */
	public int getCollectionUsage() {
		if (audioQueue == null)
			return 0;
		else
			return audioQueue.getUsage();
	}

	/* listeners */
	private void notifyInstrumentChanged() {
		PitchDetectorEvent e = new PitchDetectorEvent(instrument);
		for (int i = 0; i < listeners.size(); i++)
			((PitchDetectorListener) listeners.elementAt(i)).instrumentChanged(e);
	}

	private void notifyStateChanged() {
		PitchDetectorEvent e = new PitchDetectorEvent(state);
		for (int i = 0; i < listeners.size(); i++)
			((PitchDetectorListener) listeners.elementAt(i)).stateChanged(e);
	}

	private void reportError(String msg) {
		PitchDetectorEvent e = new PitchDetectorEvent(msg);
		for (int i = 0; i < listeners.size(); i++)
			((PitchDetectorListener) listeners.elementAt(i)).error(e);
	}

	private void notifyFrequencyFound(double frequency, int velocity,
			long timestamp, double ticksPerMSec, int reliability) {
		DetectorPacket rslt = new DetectorPacket(frequency, velocity,
				timestamp, ticksPerMSec, reliability);

		// The expected range is read at notify time and attached to the packet.
		if (expectedFrequencies != null)
			rslt.setExpectedFrequency(expectedFrequencies.getHighest(),
					expectedFrequencies.getLowest());

		// wrap everything into an event
		PitchDetectorEvent e = new PitchDetectorEvent(rslt);
		for (int i = 0; i < listeners.size(); i++)
			((PitchDetectorListener) listeners.elementAt(i)).frequencyFound(e);
	}

	private void notifyLogPlaybackFinished() {
		// Nothing in this class clears the flag, so listeners hear of the end of playback at most
		// once per instance.
		if (logPlaybackFinished == true)
			return;

		logPlaybackFinished = true;
		for (int i = 0; i < listeners.size(); i++)
			((PitchDetectorListener) listeners.elementAt(i)).logPlaybackFinished();
	}

	/**
	 * Listeners are stored without a duplicate check, so adding the same one twice means it is
	 * notified twice.
	 */
	public void addListener(PitchDetectorListener listener) {
		listeners.add(listener);
	}

	public void removeListener(PitchDetectorListener listener) {
		listeners.remove(listener);
	}

}

/*
 * Turns IR receiver timings, counted in 50 microsecond ticks, into microsecond values. MATCH_MARK
 * and MATCH_SPACE first shift a protocol duration by the receiver's mark or space excess. MATCH
 * then checks a tick count against that duration, widened by TOLERANCE percent each way.
 * IRRecv_UNKNOW applies the same excess corrections to a whole raw capture and packs each duration
 * after the leading gap into two bytes. All constants are per-instance final fields, so each
 * helper reads them from the object it runs on.
 */
package com.evsabex.ismartandroid2.controlService;

import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class IRCodeService {

	// IR detector output is active low
	public final int IRMARK = 0;
	public final int IRSPACE = 1;

	// Converts microseconds to the lower bound in 50us ticks
	private double TICKS_LOW(int us) {
		return us * LTOL() / (double) USECPERTICK;
	}

	// Converts microseconds to the upper bound in 50us ticks
	private double TICKS_HIGH(int us) {
		return us * UTOL() / USECPERTICK + 1;
	}

	/**
	 * True when the tick count lies between the two bounds inclusive; for 660 us the bounds are
	 * 9.9 and 17.5, so 10 through 17 ticks match.
	 */
	private boolean MATCH(int measured, int desired) {
		return (measured >= TICKS_LOW(desired) && measured <= TICKS_HIGH(desired));
	}

	// Marks are measured longer by MARK_EXCESS
	private boolean MATCH_MARK(int measured_ticks, int desired_us) {
		return MATCH(measured_ticks, (desired_us + MARK_EXCESS));
	}

	// Spaces are measured shorter by SPACE_EXCESS
	private boolean MATCH_SPACE(int measured_ticks, int desired_us) {
		return MATCH(measured_ticks, (desired_us - SPACE_EXCESS));
	}

	public final int RAWBUF = 500;
	public final int USECPERTICK = 50; // microseconds per clock interrupt tick
	public final int MARK_EXCESS = 100; // Adapt for your IR receiver
	public final int SPACE_EXCESS = 100;

	public final int NEC_BITS = 32;
	public final int SONY_BITS = 12;
	public final int SANYO_BITS = 12;
	public final int MITSUBISHI_BITS = 16;
	public final int MIN_RC5_SAMPLES = 11;
	public final int MIN_RC6_SAMPLES = 1;

	public final int PANASONIC_BITS = 48;
	public final int JVC_BITS = 16;

	public final int SHARP_BITS = 15;

	public final int DISH_BITS = 16;

	public final int ERR = 0;
	public final int REPEAT = -1;
	public final int TOLERANCE = 25; // percent tolerance in measurements
	/**
	 * With TOLERANCE at 25 the lower factor is 0.75, and the upper factor from UTOL is 1.25.
	 */
	private double LTOL() {
		return ((100.0 - TOLERANCE) / 100.0);
	}

	private double UTOL() {
		return ((100.0 + TOLERANCE) / 100.0);
	}
	/**
	 * Protocol timings below are in microseconds, the unit the matching helpers take before
	 * converting to ticks.
	 */
	public final int NEC_HDR_MARK = 9000;
	public final int NEC_HDR_SPACE = 4500;
	public final int NEC_BIT_MARK = 560;
	public final int NEC_ONE_SPACE = 1600;
	public final int NEC_ZERO_SPACE = 560;
	public final int NEC_RPT_SPACE = 2250;

	public final int SONY_HDR_MARK = 2400;
	public final int SONY_HDR_SPACE = 600;
	public final int SONY_ONE_MARK = 1200;
	public final int SONY_ZERO_MARK = 600;
	public final int SONY_RPT_LENGTH = 45000;
	public final int SONY_DOUBLE_SPACE_USECS = 500;

	public final int SANYO_HDR_MARK = 3500;
	public final int SANYO_HDR_SPACE = 950;
	public final int SANYO_ONE_MARK = 2400;
	public final int SANYO_ZERO_MARK = 700;
	public final int SANYO_DOUBLE_SPACE_USECS = 800;
	public final int SANYO_RPT_LENGTH = 45000;

	public final int MITSUBISHI_HDR_SPACE = 350;
	public final int MITSUBISHI_ONE_MARK = 1950;
	public final int MITSUBISHI_ZERO_MARK = 750;
	public final int RC5_T1 = 889;
	public final int RC5_RPT_LENGTH = 46000;

	public final int RC6_HDR_MARK = 2666;
	public final int RC6_HDR_SPACE = 889;
	public final int RC6_T1 = 444;
	public final int RC6_RPT_LENGTH = 46000;

	public final int SHARP_BIT_MARK = 245;
	public final int SHARP_ONE_SPACE = 1805;
	public final int SHARP_ZERO_SPACE = 795;
	public final int SHARP_GAP = 600000;
	public final int SHARP_TOGGLE_MASK = 0x3FF;
	public final int SHARP_RPT_SPACE = 3000;

	public final int DISH_HDR_MARK = 400;
	public final int DISH_HDR_SPACE = 6100;
	public final int DISH_BIT_MARK = 400;
	public final int DISH_ONE_SPACE = 1700;
	public final int DISH_ZERO_SPACE = 2800;
	public final int DISH_RPT_SPACE = 6200;

	public final int DISH_TOP_BIT = 0x8000;

	public final int PANASONIC_HDR_MARK = 3502;
	public final int PANASONIC_HDR_SPACE = 1750;
	public final int PANASONIC_BIT_MARK = 502;
	public final int PANASONIC_ONE_SPACE = 1244;
	public final int PANASONIC_ZERO_SPACE = 400;

	public final int JVC_HDR_MARK = 8000;
	public final int JVC_HDR_SPACE = 4000;
	public final int JVC_BIT_MARK = 600;
	public final int JVC_ONE_SPACE = 1600;
	public final int JVC_ZERO_SPACE = 550;
	public final int JVC_RPT_LENGTH = 60000;

	public final int MEDIAAIR_HDR_MARK = 4500;
	public final int MEDIAAIR_HDR_SPACE = 4500;
	public final int MEDIAAIR_BIT_MARK = 560;
	public final int MEDIAAIR_ONE_SPACE = 1680;
	public final int MEDIAAIR_ZERO_SPACE = 560;
	public final int MEDIAAIR_RPT_MARK = 560;
	public final int MEDIAAIR_RPT_SPACE = 4500;

	/**
	 * As an int literal 0x80000000 is Integer.MIN_VALUE, a negative number with only the sign bit
	 * set.
	 */
	public final int TOPBIT = 0x80000000;

	private void log(String msg) {
		GLog.d("IRCodeService", msg);
	}

	// Converts raw ticks (first entry is the gap) into little-endian 16-bit durations in microseconds
	public byte[] IRRecv_UNKNOW(int[] rawdata) {

		// The first raw entry is the gap and is skipped, so each later entry gives two output
		// bytes; an empty array makes the size negative and throws NegativeArraySizeException,
		// while a one-element array yields an empty result.
		int codelen = (rawdata.length - 1);
		int cmdlen = codelen * 2;
		byte[] cmd = new byte[cmdlen];
		for (int i = 1; i <= codelen; i += 1) {
			// Odd positions are marks and even positions are spaces; for input {gap, 12, 30} the
			// mark gives 12*50+100 = 700 us in bytes 0 and 1, and the space gives 30*50-100 = 1400
			// us in bytes 2 and 3.
			if (i % 2 == 0) {

				int rawint = (rawdata[i] * USECPERTICK) - SPACE_EXCESS;
				byte rawcodebyte[] = ConvertUtils.intToBytes2(rawint);
				// Only elements 3 and 2 of the intToBytes2 array are kept, in that order, at the
				// pair starting at (i-1)*2.
				cmd[(i - 1) * 2] = rawcodebyte[3];
				cmd[(i - 1) * 2 + 1] = rawcodebyte[2];

			} else {
				int rawint = (rawdata[i] * USECPERTICK) + MARK_EXCESS;
				byte rawcodebyte[] = ConvertUtils.intToBytes2(rawint);
				cmd[(i - 1) * 2] = rawcodebyte[3];
				cmd[(i - 1) * 2 + 1] = rawcodebyte[2];


			}
		}
		log("Get UNKNOW.");
		return cmd;

	}

}

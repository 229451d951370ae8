/*
 * Builds byte frames for a connected brick and hands each one to the shared BluetoothEV3Service
 * through write, and turns an incoming message frame back into "name: value" text. The three send
 * overloads share one layout (a two-byte little-endian length, a fixed header, a counted and
 * zero-terminated name, then a counted payload), and received reads the same layout back. The
 * motor methods build short fixed frames from constant bytes plus the caller's engine, speed,
 * power or brake values. No method keeps state between calls, so calls can come in any order once
 * the constructor has filled the two lookup tables.
 */
package com.EV3.PadPlus;

public class EV3Brick {

	// Upper two bytes of the little-endian float value (index - 128), used for numeric mailbox messages
	byte[] firstByteTable;
	/**
	 * Built in the constructor beside firstByteTable and read at the same index (value + 128) by
	 * send(String, byte), which writes this entry as the last payload byte.
	 */
	byte[] secondByteTable;
	/**
	 * Receives every frame this class builds; it is set once, at the end of the constructor, and
	 * no method checks it for null before calling write.
	 */
	BluetoothEV3Service service;

	/**
	 * Fills both 256-entry tables, then stores the service. Any index that is never assigned keeps
	 * Java's default of zero, and send(String, byte) relies on those zeros just as it does on the
	 * assigned entries.
	 */
	EV3Brick(BluetoothEV3Service service) {

		firstByteTable = new byte[256];

		firstByteTable[0x01] = -0x02;
		firstByteTable[0x02] = -0x04;
		firstByteTable[0x03] = -0x06;
		firstByteTable[0x04] = -0x08;
		firstByteTable[0x05] = -0x0A;
		firstByteTable[0x06] = -0x0C;
		firstByteTable[0x07] = -0x0E;
		firstByteTable[0x08] = -0x10;
		firstByteTable[0x09] = -0x12;
		firstByteTable[0x0A] = -0x14;
		firstByteTable[0x0B] = -0x16;
		firstByteTable[0x0C] = -0x18;
		firstByteTable[0x0D] = -0x1A;
		firstByteTable[0x0E] = -0x1C;
		firstByteTable[0x0F] = -0x1E;
		firstByteTable[0x10] = -0x20;
		firstByteTable[0x11] = -0x22;
		firstByteTable[0x12] = -0x24;
		firstByteTable[0x13] = -0x26;
		firstByteTable[0x14] = -0x28;
		firstByteTable[0x15] = -0x2A;
		firstByteTable[0x16] = -0x2C;
		firstByteTable[0x17] = -0x2E;
		firstByteTable[0x18] = -0x30;
		firstByteTable[0x19] = -0x32;
		firstByteTable[0x1A] = -0x34;
		firstByteTable[0x1B] = -0x36;
		firstByteTable[0x1C] = -0x38;
		firstByteTable[0x1D] = -0x3A;
		firstByteTable[0x1E] = -0x3C;
		firstByteTable[0x1F] = -0x3E;
		firstByteTable[0x20] = -0x40;
		firstByteTable[0x21] = -0x42;
		firstByteTable[0x22] = -0x44;
		firstByteTable[0x23] = -0x46;
		firstByteTable[0x24] = -0x48;
		firstByteTable[0x25] = -0x4A;
		firstByteTable[0x26] = -0x4C;
		firstByteTable[0x27] = -0x4E;
		firstByteTable[0x28] = -0x50;
		firstByteTable[0x29] = -0x52;
		firstByteTable[0x2A] = -0x54;
		firstByteTable[0x2B] = -0x56;
		firstByteTable[0x2C] = -0x58;
		firstByteTable[0x2D] = -0x5A;
		firstByteTable[0x2E] = -0x5C;
		firstByteTable[0x2F] = -0x5E;
		firstByteTable[0x30] = -0x60;
		firstByteTable[0x31] = -0x62;
		firstByteTable[0x32] = -0x64;
		firstByteTable[0x33] = -0x66;
		firstByteTable[0x34] = -0x68;
		firstByteTable[0x35] = -0x6A;
		firstByteTable[0x36] = -0x6C;
		firstByteTable[0x37] = -0x6E;
		firstByteTable[0x38] = -0x70;
		firstByteTable[0x39] = -0x72;
		firstByteTable[0x3A] = -0x74;
		firstByteTable[0x3B] = -0x76;
		firstByteTable[0x3C] = -0x78;
		firstByteTable[0x3D] = -0x7A;
		firstByteTable[0x3E] = -0x7C;
		firstByteTable[0x3F] = -0x7E;
		firstByteTable[0x40] = -0x80;
		firstByteTable[0x41] = 0x7C;
		firstByteTable[0x42] = 0x78;
		firstByteTable[0x43] = 0x74;
		firstByteTable[0x44] = 0x70;
		firstByteTable[0x45] = 0x6C;
		firstByteTable[0x46] = 0x68;
		firstByteTable[0x47] = 0x64;
		firstByteTable[0x48] = 0x60;
		firstByteTable[0x49] = 0x5C;
		firstByteTable[0x4A] = 0x58;
		firstByteTable[0x4B] = 0x54;
		firstByteTable[0x4C] = 0x50;
		firstByteTable[0x4D] = 0x4C;
		firstByteTable[0x4E] = 0x48;
		firstByteTable[0x4F] = 0x44;
		firstByteTable[0x50] = 0x40;
		firstByteTable[0x51] = 0x3C;
		firstByteTable[0x52] = 0x38;
		firstByteTable[0x53] = 0x34;
		firstByteTable[0x54] = 0x30;
		firstByteTable[0x55] = 0x2C;
		firstByteTable[0x56] = 0x28;
		firstByteTable[0x57] = 0x24;
		firstByteTable[0x58] = 0x20;
		firstByteTable[0x59] = 0x1C;
		firstByteTable[0x5A] = 0x18;
		firstByteTable[0x5B] = 0x14;
		firstByteTable[0x5C] = 0x10;
		firstByteTable[0x5D] = 0x0C;
		firstByteTable[0x5E] = 0x08;
		firstByteTable[0x5F] = 0x04;
		firstByteTable[0x60] = 0x00;
		firstByteTable[0x61] = -0x08;
		firstByteTable[0x62] = -0x10;
		firstByteTable[0x63] = -0x18;
		firstByteTable[0x64] = -0x20;
		firstByteTable[0x65] = -0x28;
		firstByteTable[0x66] = -0x30;
		firstByteTable[0x67] = -0x38;
		firstByteTable[0x68] = -0x40;
		firstByteTable[0x69] = -0x48;
		firstByteTable[0x6A] = -0x50;
		firstByteTable[0x6B] = -0x58;
		firstByteTable[0x6C] = -0x60;
		firstByteTable[0x6D] = -0x68;
		firstByteTable[0x6E] = -0x70;
		firstByteTable[0x6F] = -0x78;
		firstByteTable[0x70] = -0x80;
		firstByteTable[0x71] = 0x70;
		firstByteTable[0x72] = 0x60;
		firstByteTable[0x73] = 0x50;
		firstByteTable[0x74] = 0x40;
		firstByteTable[0x75] = 0x30;
		firstByteTable[0x76] = 0x20;
		firstByteTable[0x77] = 0x10;
		firstByteTable[0x79] = -0x20;
		firstByteTable[0x7A] = -0x40;
		firstByteTable[0x7B] = -0x60;
		firstByteTable[0x7C] = -0x80;
		firstByteTable[0x7D] = 0x40;
		firstByteTable[0x7F] = -0x80;
		firstByteTable[0x81] = -0x80;
		firstByteTable[0x83] = 0x40;
		firstByteTable[0x84] = -0x80;
		firstByteTable[0x85] = -0x60;
		firstByteTable[0x86] = -0x40;
		firstByteTable[0x87] = -0x20;
		firstByteTable[0x89] = 0x10;
		firstByteTable[0x8A] = 0x20;
		firstByteTable[0x8B] = 0x30;
		firstByteTable[0x8C] = 0x40;
		firstByteTable[0x8D] = 0x50;
		firstByteTable[0x8E] = 0x60;
		firstByteTable[0x8F] = 0x70;
		firstByteTable[0x90] = -0x80;
		firstByteTable[0x91] = -0x78;
		firstByteTable[0x92] = -0x70;
		firstByteTable[0x93] = -0x68;
		firstByteTable[0x94] = -0x60;
		firstByteTable[0x95] = -0x58;
		firstByteTable[0x96] = -0x50;
		firstByteTable[0x97] = -0x48;
		firstByteTable[0x98] = -0x40;
		firstByteTable[0x99] = -0x38;
		firstByteTable[0x9A] = -0x30;
		firstByteTable[0x9B] = -0x28;
		firstByteTable[0x9C] = -0x20;
		firstByteTable[0x9D] = -0x18;
		firstByteTable[0x9E] = -0x10;
		firstByteTable[0x9F] = -0x08;
		firstByteTable[0xA1] = 0x04;
		firstByteTable[0xA2] = 0x08;
		firstByteTable[0xA3] = 0x0C;
		firstByteTable[0xA4] = 0x10;
		firstByteTable[0xA5] = 0x14;
		firstByteTable[0xA6] = 0x18;
		firstByteTable[0xA7] = 0x1C;
		firstByteTable[0xA8] = 0x20;
		firstByteTable[0xA9] = 0x24;
		firstByteTable[0xAA] = 0x28;
		firstByteTable[0xAB] = 0x2C;
		firstByteTable[0xAC] = 0x30;
		firstByteTable[0xAD] = 0x34;
		firstByteTable[0xAE] = 0x38;
		firstByteTable[0xAF] = 0x3C;
		firstByteTable[0xB0] = 0x40;
		firstByteTable[0xB1] = 0x44;
		firstByteTable[0xB2] = 0x48;
		firstByteTable[0xB3] = 0x4C;
		firstByteTable[0xB4] = 0x50;
		firstByteTable[0xB5] = 0x54;
		firstByteTable[0xB6] = 0x58;
		firstByteTable[0xB7] = 0x5C;
		firstByteTable[0xB8] = 0x60;
		firstByteTable[0xB9] = 0x64;
		firstByteTable[0xBA] = 0x68;
		firstByteTable[0xBB] = 0x6C;
		firstByteTable[0xBC] = 0x70;
		firstByteTable[0xBD] = 0x74;
		firstByteTable[0xBE] = 0x78;
		firstByteTable[0xBF] = 0x7C;
		firstByteTable[0xC0] = -0x80;
		firstByteTable[0xC1] = -0x7E;
		firstByteTable[0xC2] = -0x7C;
		firstByteTable[0xC3] = -0x7A;
		firstByteTable[0xC4] = -0x78;
		firstByteTable[0xC5] = -0x76;
		firstByteTable[0xC6] = -0x74;
		firstByteTable[0xC7] = -0x72;
		firstByteTable[0xC8] = -0x70;
		firstByteTable[0xC9] = -0x6E;
		firstByteTable[0xCA] = -0x6C;
		firstByteTable[0xCB] = -0x6A;
		firstByteTable[0xCC] = -0x68;
		firstByteTable[0xCD] = -0x66;
		firstByteTable[0xCE] = -0x64;
		firstByteTable[0xCF] = -0x62;
		firstByteTable[0xD0] = -0x60;
		firstByteTable[0xD1] = -0x5E;
		firstByteTable[0xD2] = -0x5C;
		firstByteTable[0xD3] = -0x5A;
		firstByteTable[0xD4] = -0x58;
		firstByteTable[0xD5] = -0x56;
		firstByteTable[0xD6] = -0x54;
		firstByteTable[0xD7] = -0x52;
		firstByteTable[0xD8] = -0x50;
		firstByteTable[0xD9] = -0x4E;
		firstByteTable[0xDA] = -0x4C;
		firstByteTable[0xDB] = -0x4A;
		firstByteTable[0xDC] = -0x48;
		firstByteTable[0xDD] = -0x46;
		firstByteTable[0xDE] = -0x44;
		firstByteTable[0xDF] = -0x42;
		firstByteTable[0xE0] = -0x40;
		firstByteTable[0xE1] = -0x3E;
		firstByteTable[0xE2] = -0x3C;
		firstByteTable[0xE3] = -0x3A;
		firstByteTable[0xE4] = -0x38;
		firstByteTable[0xE5] = -0x36;
		firstByteTable[0xE6] = -0x34;
		firstByteTable[0xE7] = -0x32;
		firstByteTable[0xE8] = -0x30;
		firstByteTable[0xE9] = -0x2E;
		firstByteTable[0xEA] = -0x2C;
		firstByteTable[0xEB] = -0x2A;
		firstByteTable[0xEC] = -0x28;
		firstByteTable[0xED] = -0x26;
		firstByteTable[0xEE] = -0x24;
		firstByteTable[0xEF] = -0x22;
		firstByteTable[0xF0] = -0x20;
		firstByteTable[0xF1] = -0x1E;
		firstByteTable[0xF2] = -0x1C;
		firstByteTable[0xF3] = -0x1A;
		firstByteTable[0xF4] = -0x18;
		firstByteTable[0xF5] = -0x16;
		firstByteTable[0xF6] = -0x14;
		firstByteTable[0xF7] = -0x12;
		firstByteTable[0xF8] = -0x10;
		firstByteTable[0xF9] = -0x0E;
		firstByteTable[0xFA] = -0x0C;
		firstByteTable[0xFB] = -0x0A;
		firstByteTable[0xFC] = -0x08;
		firstByteTable[0xFD] = -0x06;
		firstByteTable[0xFE] = -0x04;
		firstByteTable[0xFF] = -0x02;

		// Holds the final payload byte for each value; its index is the same value + 128 used for
		// firstByteTable.
		secondByteTable = new byte[256];

		secondByteTable[0x00] = -0x3D;
		secondByteTable[0x01] = -0x3E;
		secondByteTable[0x02] = -0x3E;
		secondByteTable[0x03] = -0x3E;
		secondByteTable[0x04] = -0x3E;
		secondByteTable[0x05] = -0x3E;
		secondByteTable[0x06] = -0x3E;
		secondByteTable[0x07] = -0x3E;
		secondByteTable[0x08] = -0x3E;
		secondByteTable[0x09] = -0x3E;
		secondByteTable[0x0A] = -0x3E;
		secondByteTable[0x0B] = -0x3E;
		secondByteTable[0x0C] = -0x3E;
		secondByteTable[0x0D] = -0x3E;
		secondByteTable[0x0E] = -0x3E;
		secondByteTable[0x0F] = -0x3E;
		secondByteTable[0x10] = -0x3E;
		secondByteTable[0x11] = -0x3E;
		secondByteTable[0x12] = -0x3E;
		secondByteTable[0x13] = -0x3E;
		secondByteTable[0x14] = -0x3E;
		secondByteTable[0x15] = -0x3E;
		secondByteTable[0x16] = -0x3E;
		secondByteTable[0x17] = -0x3E;
		secondByteTable[0x18] = -0x3E;
		secondByteTable[0x19] = -0x3E;
		secondByteTable[0x1A] = -0x3E;
		secondByteTable[0x1B] = -0x3E;
		secondByteTable[0x1C] = -0x3E;
		secondByteTable[0x1D] = -0x3E;
		secondByteTable[0x1E] = -0x3E;
		secondByteTable[0x1F] = -0x3E;
		secondByteTable[0x20] = -0x3E;
		secondByteTable[0x21] = -0x3E;
		secondByteTable[0x22] = -0x3E;
		secondByteTable[0x23] = -0x3E;
		secondByteTable[0x24] = -0x3E;
		secondByteTable[0x25] = -0x3E;
		secondByteTable[0x26] = -0x3E;
		secondByteTable[0x27] = -0x3E;
		secondByteTable[0x28] = -0x3E;
		secondByteTable[0x29] = -0x3E;
		secondByteTable[0x2A] = -0x3E;
		secondByteTable[0x2B] = -0x3E;
		secondByteTable[0x2C] = -0x3E;
		secondByteTable[0x2D] = -0x3E;
		secondByteTable[0x2E] = -0x3E;
		secondByteTable[0x2F] = -0x3E;
		secondByteTable[0x30] = -0x3E;
		secondByteTable[0x31] = -0x3E;
		secondByteTable[0x32] = -0x3E;
		secondByteTable[0x33] = -0x3E;
		secondByteTable[0x34] = -0x3E;
		secondByteTable[0x35] = -0x3E;
		secondByteTable[0x36] = -0x3E;
		secondByteTable[0x37] = -0x3E;
		secondByteTable[0x38] = -0x3E;
		secondByteTable[0x39] = -0x3E;
		secondByteTable[0x3A] = -0x3E;
		secondByteTable[0x3B] = -0x3E;
		secondByteTable[0x3C] = -0x3E;
		secondByteTable[0x3D] = -0x3E;
		secondByteTable[0x3E] = -0x3E;
		secondByteTable[0x3F] = -0x3E;
		secondByteTable[0x40] = -0x3E;
		secondByteTable[0x41] = -0x3E;
		secondByteTable[0x42] = -0x3E;
		secondByteTable[0x43] = -0x3E;
		secondByteTable[0x44] = -0x3E;
		secondByteTable[0x45] = -0x3E;
		secondByteTable[0x46] = -0x3E;
		secondByteTable[0x47] = -0x3E;
		secondByteTable[0x48] = -0x3E;
		secondByteTable[0x49] = -0x3E;
		secondByteTable[0x4A] = -0x3E;
		secondByteTable[0x4B] = -0x3E;
		secondByteTable[0x4C] = -0x3E;
		secondByteTable[0x4D] = -0x3E;
		secondByteTable[0x4E] = -0x3E;
		secondByteTable[0x4F] = -0x3E;
		secondByteTable[0x50] = -0x3E;
		secondByteTable[0x51] = -0x3E;
		secondByteTable[0x52] = -0x3E;
		secondByteTable[0x53] = -0x3E;
		secondByteTable[0x54] = -0x3E;
		secondByteTable[0x55] = -0x3E;
		secondByteTable[0x56] = -0x3E;
		secondByteTable[0x57] = -0x3E;
		secondByteTable[0x58] = -0x3E;
		secondByteTable[0x59] = -0x3E;
		secondByteTable[0x5A] = -0x3E;
		secondByteTable[0x5B] = -0x3E;
		secondByteTable[0x5C] = -0x3E;
		secondByteTable[0x5D] = -0x3E;
		secondByteTable[0x5E] = -0x3E;
		secondByteTable[0x5F] = -0x3E;
		secondByteTable[0x60] = -0x3E;
		secondByteTable[0x61] = -0x3F;
		secondByteTable[0x62] = -0x3F;
		secondByteTable[0x63] = -0x3F;
		secondByteTable[0x64] = -0x3F;
		secondByteTable[0x65] = -0x3F;
		secondByteTable[0x66] = -0x3F;
		secondByteTable[0x67] = -0x3F;
		secondByteTable[0x68] = -0x3F;
		secondByteTable[0x69] = -0x3F;
		secondByteTable[0x6A] = -0x3F;
		secondByteTable[0x6B] = -0x3F;
		secondByteTable[0x6C] = -0x3F;
		secondByteTable[0x6D] = -0x3F;
		secondByteTable[0x6E] = -0x3F;
		secondByteTable[0x6F] = -0x3F;
		secondByteTable[0x70] = -0x3F;
		secondByteTable[0x71] = -0x3F;
		secondByteTable[0x72] = -0x3F;
		secondByteTable[0x73] = -0x3F;
		secondByteTable[0x74] = -0x3F;
		secondByteTable[0x75] = -0x3F;
		secondByteTable[0x76] = -0x3F;
		secondByteTable[0x77] = -0x3F;
		secondByteTable[0x78] = -0x3F;
		secondByteTable[0x79] = -0x40;
		secondByteTable[0x7A] = -0x40;
		secondByteTable[0x7B] = -0x40;
		secondByteTable[0x7C] = -0x40;
		secondByteTable[0x7D] = -0x40;
		secondByteTable[0x7E] = -0x40;
		secondByteTable[0x7F] = -0x41;
		secondByteTable[0x81] = 0x3F;
		secondByteTable[0x82] = 0x40;
		secondByteTable[0x83] = 0x40;
		secondByteTable[0x84] = 0x40;
		secondByteTable[0x85] = 0x40;
		secondByteTable[0x86] = 0x40;
		secondByteTable[0x87] = 0x40;
		secondByteTable[0x88] = 0x41;
		secondByteTable[0x89] = 0x41;
		secondByteTable[0x8A] = 0x41;
		secondByteTable[0x8B] = 0x41;
		secondByteTable[0x8C] = 0x41;
		secondByteTable[0x8D] = 0x41;
		secondByteTable[0x8E] = 0x41;
		secondByteTable[0x8F] = 0x41;
		secondByteTable[0x90] = 0x41;
		secondByteTable[0x91] = 0x41;
		secondByteTable[0x92] = 0x41;
		secondByteTable[0x93] = 0x41;
		secondByteTable[0x94] = 0x41;
		secondByteTable[0x95] = 0x41;
		secondByteTable[0x96] = 0x41;
		secondByteTable[0x97] = 0x41;
		secondByteTable[0x98] = 0x41;
		secondByteTable[0x99] = 0x41;
		secondByteTable[0x9A] = 0x41;
		secondByteTable[0x9B] = 0x41;
		secondByteTable[0x9C] = 0x41;
		secondByteTable[0x9D] = 0x41;
		secondByteTable[0x9E] = 0x41;
		secondByteTable[0x9F] = 0x41;
		secondByteTable[0xA0] = 0x42;
		secondByteTable[0xA1] = 0x42;
		secondByteTable[0xA2] = 0x42;
		secondByteTable[0xA3] = 0x42;
		secondByteTable[0xA4] = 0x42;
		secondByteTable[0xA5] = 0x42;
		secondByteTable[0xA6] = 0x42;
		secondByteTable[0xA7] = 0x42;
		secondByteTable[0xA8] = 0x42;
		secondByteTable[0xA9] = 0x42;
		secondByteTable[0xAA] = 0x42;
		secondByteTable[0xAB] = 0x42;
		secondByteTable[0xAC] = 0x42;
		secondByteTable[0xAD] = 0x42;
		secondByteTable[0xAE] = 0x42;
		secondByteTable[0xAF] = 0x42;
		secondByteTable[0xB0] = 0x42;
		secondByteTable[0xB1] = 0x42;
		secondByteTable[0xB2] = 0x42;
		secondByteTable[0xB3] = 0x42;
		secondByteTable[0xB4] = 0x42;
		secondByteTable[0xB5] = 0x42;
		secondByteTable[0xB6] = 0x42;
		secondByteTable[0xB7] = 0x42;
		secondByteTable[0xB8] = 0x42;
		secondByteTable[0xB9] = 0x42;
		secondByteTable[0xBA] = 0x42;
		secondByteTable[0xBB] = 0x42;
		secondByteTable[0xBC] = 0x42;
		secondByteTable[0xBD] = 0x42;
		secondByteTable[0xBE] = 0x42;
		secondByteTable[0xBF] = 0x42;
		secondByteTable[0xC0] = 0x42;
		secondByteTable[0xC1] = 0x42;
		secondByteTable[0xC2] = 0x42;
		secondByteTable[0xC3] = 0x42;
		secondByteTable[0xC4] = 0x42;
		secondByteTable[0xC5] = 0x42;
		secondByteTable[0xC6] = 0x42;
		secondByteTable[0xC7] = 0x42;
		secondByteTable[0xC8] = 0x42;
		secondByteTable[0xC9] = 0x42;
		secondByteTable[0xCA] = 0x42;
		secondByteTable[0xCB] = 0x42;
		secondByteTable[0xCC] = 0x42;
		secondByteTable[0xCD] = 0x42;
		secondByteTable[0xCE] = 0x42;
		secondByteTable[0xCF] = 0x42;
		secondByteTable[0xD0] = 0x42;
		secondByteTable[0xD1] = 0x42;
		secondByteTable[0xD2] = 0x42;
		secondByteTable[0xD3] = 0x42;
		secondByteTable[0xD4] = 0x42;
		secondByteTable[0xD5] = 0x42;
		secondByteTable[0xD6] = 0x42;
		secondByteTable[0xD7] = 0x42;
		secondByteTable[0xD8] = 0x42;
		secondByteTable[0xD9] = 0x42;
		secondByteTable[0xDA] = 0x42;
		secondByteTable[0xDB] = 0x42;
		secondByteTable[0xDC] = 0x42;
		secondByteTable[0xDD] = 0x42;
		secondByteTable[0xDE] = 0x42;
		secondByteTable[0xDF] = 0x42;
		secondByteTable[0xE0] = 0x42;
		secondByteTable[0xE1] = 0x42;
		secondByteTable[0xE2] = 0x42;
		secondByteTable[0xE3] = 0x42;
		secondByteTable[0xE4] = 0x42;
		secondByteTable[0xE5] = 0x42;
		secondByteTable[0xE6] = 0x42;
		secondByteTable[0xE7] = 0x42;
		secondByteTable[0xE8] = 0x42;
		secondByteTable[0xE9] = 0x42;
		secondByteTable[0xEA] = 0x42;
		secondByteTable[0xEB] = 0x42;
		secondByteTable[0xEC] = 0x42;
		secondByteTable[0xED] = 0x42;
		secondByteTable[0xEE] = 0x42;
		secondByteTable[0xEF] = 0x42;
		secondByteTable[0xF0] = 0x42;
		secondByteTable[0xF1] = 0x42;
		secondByteTable[0xF2] = 0x42;
		secondByteTable[0xF3] = 0x42;
		secondByteTable[0xF4] = 0x42;
		secondByteTable[0xF5] = 0x42;
		secondByteTable[0xF6] = 0x42;
		secondByteTable[0xF7] = 0x42;
		secondByteTable[0xF8] = 0x42;
		secondByteTable[0xF9] = 0x42;
		secondByteTable[0xFA] = 0x42;
		secondByteTable[0xFB] = 0x42;
		secondByteTable[0xFC] = 0x42;
		secondByteTable[0xFD] = 0x42;
		secondByteTable[0xFE] = 0x42;
		secondByteTable[0xFF] = 0x42;

		this.service = service;

	}

	/**
	 * Reads a frame in the layout that the send overloads write: the name-length byte sits at
	 * index 6, the name follows from index 7, and then come a two-byte payload length and the
	 * payload. Every byte is widened to a char one by one, with no charset decoding, and the
	 * result is the name, ": ", and the payload as text or as true or false.
	 */
	public String received(byte[] cmd) {
		int i;
		int nlen;
		int dlen;
		String data = "";

		// The count includes the name's zero terminator, so a value of 4 means three name
		// characters at indexes 7 to 9, the terminator at 10, and the payload length at 11 and 12.
		nlen = cmd[6];

		// Stops one short of nlen so the terminator is not copied into the text.
		for (i = 0; i < nlen - 1; i++) {
			data += (char) cmd[i + 7];
		}

		data += ": ";

		// Joins the low and high bytes into the payload length, masking each with 255 so a byte
		// above 127 is not sign-extended; for example, bytes 0x05 and 0x00 give 5.
		dlen = (cmd[7 + nlen] & 255) + ((cmd[8 + nlen] & 255) << 8);

		// A one-byte payload is the layout send(String, boolean) writes, so it is shown as a word
		// instead of a character.
		if (dlen == 1) {
			// The byte is signed, so only values from 1 to 127 give true; 0 and any byte from 0x80
			// to 0xFF give false.
			if (cmd[9 + nlen] > 0)
				data += "true";
			else
				data += "false";
		} else {
			// As with the name, the last counted byte is the terminator and is skipped; a dlen of
			// 0 or 1 never reaches this loop's body as text.
			for (i = 0; i < dlen - 1; i++) {
				data += (char) cmd[9 + nlen + i];
			}
		}

		return data;
	}

	/**
	 * Sends the text s under the name n. Each char is cut to its low 8 bits when it is stored, so
	 * only characters up to 255 keep their value.
	 */
	public void send(String n, String s) {
		byte[] cmd;
		int pos = 0;
		int i;

		// The 11 fixed bytes are 2 for the length, 2 zeros, 2 header constants, 1 name count, 1
		// name terminator, 2 payload length bytes and 1 payload terminator; for example, n = "abc"
		// and s = "hi" give a 16-byte frame.
		cmd = new byte[11 + n.length() + s.length()];

		// The length prefix counts every byte after itself, so the 16-byte frame in the example
		// starts with 14 and then 0.
		cmd[pos] = (byte) ((cmd.length - 2) & 255);
		pos++;
		cmd[pos] = (byte) ((cmd.length - 2) >> 8);
		pos++;

		// These two zero bytes come before the header constants in all three send overloads, and
		// received skips them because it reads from index 6 onward.
		cmd[pos] = 0;
		pos++;
		cmd[pos] = 0;
		pos++;

		// The same two constants follow in all three send overloads; changing them here means
		// changing them in the other two as well.
		cmd[pos] = -0x7F;
		pos++;
		cmd[pos] = -0x62;
		pos++;

		// The count is one more than the name length because of the terminator; received subtracts
		// that one again.
		cmd[pos] = (byte) (n.length() + 1);
		pos++;

		// The cap of 255 characters limits only the copy loop, while the array size and the count
		// byte still use the full n.length().
		for (i = 0; i < n.length() && i < 255; i++) {
			cmd[pos] = (byte) n.charAt(i);
			pos++;
		}

		// The terminator ends the name, and received's use of nlen - 1 depends on it.
		cmd[pos] = 0;
		pos++;

		// The payload length is written low byte first, which is the order received reassembles it
		// in, and it also counts the closing zero.
		cmd[pos] = (byte) ((s.length() + 1) & 255);
		pos++;
		cmd[pos] = (byte) ((s.length() + 1) >> 8);
		pos++;

		for (i = 0; i < s.length(); i++) {
			cmd[pos] = (byte) s.charAt(i);
			pos++;
		}

		// This terminator fills the last byte of the array, so the write position does not need to
		// move past it.
		cmd[pos] = 0;
		service.write(cmd);
	}

	/**
	 * Sends a numeric payload under the name n as four bytes: two zeros followed by the two table
	 * bytes chosen by value.
	 */
	public void send(String n, byte value) {
		byte[] cmd;
		int pos = 0;
		int i;

		// 14 = 7 header bytes + 1 name terminator + 2 payload length bytes + 4 payload bytes, so a
		// three-letter name gives 17 bytes with 15 in the length prefix.
		cmd = new byte[14 + n.length()];

		cmd[pos] = (byte) ((cmd.length - 2) & 255);
		pos++;
		cmd[pos] = (byte) ((cmd.length - 2) >> 8);
		pos++;

		cmd[pos] = 0;
		pos++;
		cmd[pos] = 0;
		pos++;

		cmd[pos] = -0x7F;
		pos++;
		cmd[pos] = -0x62;
		pos++;

		cmd[pos] = (byte) (n.length() + 1);
		pos++;

		for (i = 0; i < n.length() && i < 255; i++) {
			cmd[pos] = (byte) n.charAt(i);
			pos++;
		}

		cmd[pos] = 0;
		pos++;
		// The payload length is the constant 4, written low byte first, followed by 0 as its high
		// byte.
		cmd[pos] = 4;
		pos++;

		cmd[pos] = 0;
		pos++;
		// The first two payload bytes are always zero, and the two table lookups below fill the
		// last two.
		cmd[pos] = 0;
		pos++;
		cmd[pos] = 0;
		pos++;

		// Adding 128 shifts the byte's range of -128 to 127 onto table indexes 0 to 255. For
		// example, value 0 reads index 128, which the constructor never assigns, so both of those
		// bytes are zero.
		if (value >= -128 && value <= 127) {
			cmd[pos] = this.firstByteTable[value + 128];
			pos++;
			cmd[pos] = this.secondByteTable[value + 128];
		} else {
			cmd[pos] = 0;
			pos++;
			cmd[pos] = 0;
		}

		service.write(cmd);
	}

	/**
	 * Sends a one-byte true or false payload under the name n; received shows a payload of this
	 * size as text.
	 */
	public void send(String n, boolean b) {
		byte[] cmd;
		int pos = 0;
		int i;
		// 11 = 7 header bytes + 1 name terminator + 2 payload length bytes + 1 payload byte.
		cmd = new byte[11 + n.length()];

		cmd[pos] = (byte) ((cmd.length - 2) & 255);
		pos++;
		cmd[pos] = (byte) ((cmd.length - 2) >> 8);
		pos++;

		cmd[pos] = 0;
		pos++;
		cmd[pos] = 0;
		pos++;

		cmd[pos] = -0x7F;
		pos++;
		cmd[pos] = -0x62;
		pos++;

		cmd[pos] = (byte) (n.length() + 1);
		pos++;

		for (i = 0; i < n.length() && i < 255; i++) {
			cmd[pos] = (byte) n.charAt(i);
			pos++;
		}

		cmd[pos] = 0;
		pos++;

		// The payload length is 1, low byte first, and the zero written next is its high byte.
		cmd[pos] = 1;
		pos++;

		cmd[pos] = 0;
		pos++;

		// Only 1 or 0 is ever written here, and either one reads back correctly through received's
		// greater-than-zero test.
		if (b)
			cmd[pos] = 1;
		else
			cmd[pos] = 0;

		service.write(cmd);
	}

	/**
	 * Puts three motor commands into one frame, each sent to the same engine: the group at index 7
	 * carries steering, the group at 11 carries speed, and the group at 16 carries only the
	 * engine. The first group has the same bytes as polarEngine's frame, and the last two together
	 * repeat startEngine(engine, speed).
	 */
	public void startEngine(byte engine, byte speed, byte steering) {
		byte[] cmd = new byte[19];

		// 17 is the frame length minus the two length bytes; this constant must change whenever a
		// byte is added to or removed from the array.
		cmd[0] = 17;
		cmd[1] = 0;
		cmd[2] = 0;
		cmd[3] = 0;
		// Unlike the send overloads, every motor frame puts -0x80, 0, 0 at indexes 4 to 6 and
		// starts its first command group at index 7.
		cmd[4] = -0x80;
		cmd[5] = 0;
		cmd[6] = 0;
		cmd[7] = -0x59;
		cmd[8] = 0;
		cmd[9] = engine;
		cmd[10] = steering;
		// The second group starts with the constant that speedEngine uses, and the -0x7F byte at
		// index 14 comes before the speed value, as it does in speedEngine.
		cmd[11] = -0x5B;
		cmd[12] = 0;
		cmd[13] = engine;
		cmd[14] = -0x7F;
		cmd[15] = speed;
		// This closing group has the same bytes as the whole command part of startEngine(engine).
		cmd[16] = -0x5A;
		cmd[17] = 0;
		cmd[18] = engine;

		service.write(cmd);
	}

	/**
	 * Sends the same bytes as speedEngine followed by the group that startEngine(engine) sends, so
	 * speed and start go out in one 15-byte frame with 13 in the length prefix.
	 */
	public void startEngine(byte engine, byte speed) {
		byte[] cmd = new byte[15];

		cmd[0] = 13;
		cmd[1] = 0;
		cmd[2] = 0;
		cmd[3] = 0;
		cmd[4] = -0x80;
		cmd[5] = 0;
		cmd[6] = 0;
		cmd[7] = -0x5B;
		cmd[8] = 0;
		cmd[9] = engine;
		cmd[10] = -0x7F;
		cmd[11] = speed;
		cmd[12] = -0x5A;
		cmd[13] = 0;
		cmd[14] = engine;

		service.write(cmd);
	}

	/**
	 * Sends only the speed group (a constant, 0, engine, -0x7F, speed), so a maintainer who
	 * changes that group must also change both startEngine overloads that contain it.
	 */
	public void speedEngine(byte engine, byte speed) {
		byte[] cmd = new byte[12];

		cmd[0] = 10;
		cmd[1] = 0;
		cmd[2] = 0;
		cmd[3] = 0;
		cmd[4] = -0x80;
		cmd[5] = 0;
		cmd[6] = 0;
		cmd[7] = -0x5B;
		cmd[8] = 0;
		cmd[9] = engine;
		cmd[10] = -0x7F;
		cmd[11] = speed;

		service.write(cmd);
	}

	/**
	 * Sends only the one group that also ends both longer startEngine overloads; with 10 bytes in
	 * all, the length prefix is 8.
	 */
	public void startEngine(byte engine) {
		byte[] cmd = new byte[10];

		cmd[0] = 8;
		cmd[1] = 0;
		cmd[2] = 0;
		cmd[3] = 0;
		cmd[4] = -0x80;
		cmd[5] = 0;
		cmd[6] = 0;
		cmd[7] = -0x5A;
		cmd[8] = 0;
		cmd[9] = engine;

		service.write(cmd);
	}

	/**
	 * Unlike speed, the power byte goes into the frame as it is, with no -0x7F byte in front of
	 * it, exactly like the steering byte in the three-argument startEngine.
	 */
	public void polarEngine(byte engine, byte power) {
		byte[] cmd = new byte[11];

		cmd[0] = 9;
		cmd[1] = 0;
		cmd[2] = 0;
		cmd[3] = 0;
		cmd[4] = -0x80;
		cmd[5] = 0;
		cmd[6] = 0;
		cmd[7] = -0x59;
		cmd[8] = 0;
		cmd[9] = engine;
		cmd[10] = power;

		service.write(cmd);
	}

	/**
	 * Builds an 11-byte frame with the same header as the other motor frames, followed by its own
	 * command group and a final flag byte of 1 when brake is true and 0 otherwise.
	 */
	public void stopEngine(byte engine, boolean brake) {
		byte[] cmd = new byte[11];
		cmd[0] = 0x09;
		cmd[1] = 0x00;
		cmd[2] = 0x00;
		cmd[3] = 0x00;
		// (byte) 0x80 is the same -0x80 that the other motor frames write at this index.
		cmd[4] = (byte) 0x80;
		cmd[5] = 0x00;
		cmd[6] = 0x00;
		cmd[7] = (byte) 0xA3;
		cmd[8] = 0x00;
		cmd[9] = engine;
		if (brake)
			cmd[10] = 1;
		else
			cmd[10] = 0;

		service.write(cmd);
	}
}

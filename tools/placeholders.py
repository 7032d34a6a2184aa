#!/usr/bin/env python3
# Writes the app's placeholder drawables into src/main/res/drawable: one solid shape in one colour each,
# on a transparent ground (backgrounds fill the whole image). Not part of the build; rerun by hand:
#   python3 tools/placeholders.py
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "res", "drawable")

# name: (shape, colour, size)
ART = {
	"action_bar_background": ("fill", 0x2E5E8C, 8),  # dark, behind white subject text
	"featured": ("circle", 0xE53935, 48),
	"illustration": ("circle", 0x8E24AA, 48),
	"document_library": ("square", 0x3949AB, 48),
	"graphic_design": ("diamond", 0x00897B, 48),
	"feed": ("circle", 0xF4511E, 48),
	"finished_work": ("square", 0x7CB342, 48),
	"project": ("diamond", 0x6D4C41, 48),
	"world": ("circle", 0x039BE5, 48),
	"settings": ("square", 0x546E7A, 48),
	"search": ("circle", 0xFDD835, 48),
	"book": ("square", 0xC0CA33, 64),
	"movies": ("square", 0x5E35B1, 64),
	"default_picture": ("square", 0x9E9E9E, 64),
	"listarrow": ("right", 0x757575, 24),
	"back": ("left", 0xFFB300, 32),
	"backwebview": ("left", 0x1E88E5, 32),
	"bookmark_touming": ("down", 0xD81B60, 32),
	"icon": ("circle", 0xB71C1C, 48),
	# the GreenDroid stand-in's action bar icons, light on the dark bar
	"gd_action_bar_home": ("square", 0xFFFFFF, 32),
	"gd_action_bar_refresh": ("circle", 0x66BB6A, 32),
	"gd_action_bar_search": ("diamond", 0xFFEE58, 32),
	"gd_action_bar_share": ("right", 0x4FC3F7, 32),
	"gd_action_bar_star": ("diamond", 0xFFA726, 32),
	"gd_action_bar_list": ("square", 0xCE93D8, 32),
	"gd_action_bar_edit": ("down", 0xF48FB1, 32),
	"gd_action_bar_add": ("circle", 0x80CBC4, 32),
	"gd_action_bar_export": ("left", 0xBCAAA4, 32),
	"gd_action_bar_settings": ("square", 0x90A4AE, 32),
}

def inside(shape, x, y, n):
	u, v, h = x + 0.5, y + 0.5, n / 2.0
	if shape == "fill":
		return True
	if shape == "square":
		return n * 0.1 <= u <= n * 0.9 and n * 0.1 <= v <= n * 0.9
	if shape == "circle":
		return (u - h) ** 2 + (v - h) ** 2 <= (n * 0.42) ** 2
	if shape == "diamond":
		return abs(u - h) + abs(v - h) <= n * 0.45
	if shape == "right":
		return u >= n * 0.2 and abs(v - h) <= (n * 0.8 - u) * 0.6
	if shape == "left":
		return u <= n * 0.8 and abs(v - h) <= (u - n * 0.2) * 0.6
	if shape == "down":
		return v >= n * 0.2 and abs(u - h) <= (n * 0.8 - v) * 0.6
	raise ValueError(shape)

def png(shape, rgb, n):
	on = struct.pack(">I", rgb << 8 | 0xFF)
	rows = b"".join(b"\0" + b"".join(on if inside(shape, x, y, n) else b"\0\0\0\0" for x in range(n)) for y in range(n))
	def chunk(kind, data):
		return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
	return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", n, n, 8, 6, 0, 0, 0))
		+ chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))

os.makedirs(OUT, exist_ok=True)
for name, (shape, rgb, n) in ART.items():
	with open(os.path.join(OUT, name + ".png"), "wb") as f:
		f.write(png(shape, rgb, n))
print("wrote", len(ART), "drawables to", os.path.normpath(OUT))

#!/usr/bin/env python3
"""Writes the placeholder theme art (one solid shape per drawable) into src/main/res/drawable.
Run from the repository root: python3 src/build/placeholder_art.py"""
import struct, zlib

# theme name in the drawable names -> its colour (the line colour in res/values/colors.xml)
THEMES = {
    "americanfootball": 0x8D5524, "basketball": 0xE8710A, "birthday": 0xD81B60,
    "christmas": 0xC62828, "duedate": 0x4FC3F7, "easter": 0x9C6ADE, "election": 0x1A3A8F,
    "generic": 0x607D8B, "halloween": 0x4A148C, "launch": 0x00838F, "newyear": 0xC9A227,
    "party": 0x8E24AA, "photo": 0x455A64, "retirement": 0x2E7D32, "soccer": 0x43A047,
    "taxday": 0x6D4C41, "thanksgiving": 0xBF5B04, "unknown": 0x9E9E9E, "vacation": 0x0097A7,
    "valentine": 0xE53969, "wedding": 0xB0A48A, "wedding02": 0xD4AF37,
}
# kind -> (name pattern, width, height, shape)
KINDS = {
    "icon": ("tc_%s_icon", 48, 48, "circle"),
    "image": ("ic_theme_%s", 96, 64, "rect"),
    "background": ("bg_theme_%s", 96, 64, "rect"),
    "banner": ("banner_ic_%s", 192, 48, "rect"),
    "widget": ("ic_widget_%s", 64, 64, "diamond"),
}
# theme -> kinds it has no drawable of its own for (it names another theme's drawable)
MISSING = {"christmas": {"widget"}, "generic": {"background"},
           "unknown": {"background", "widget"}}
# other drawables the code names: (name, colour, width, height, shape)
OTHERS = [("tc_valentines_icon", 0xE53969, 48, 48, "circle"),
          ("theme_generic_widget", 0x90A4AE, 96, 64, "rect"),
          ("theme_christmas_widget_small", 0xC62828, 64, 64, "diamond"),
          ("ic_notify", 0xFFFFFF, 24, 24, "circle")]


def shade(rgb, kind):
    # background lighter, banner darker, so the kinds of one theme differ too
    f = {"background": 0.55, "banner": -0.35}.get(kind, 0.0)
    c = [(rgb >> s) & 255 for s in (16, 8, 0)]
    return [int(v + (255 - v) * f) if f > 0 else int(v * (1 + f)) for v in c]


def png(path, rgb, w, h, shape):
    rows = b""
    for y in range(h):
        rows += b"\0"
        for x in range(w):
            dx, dy = (x + 0.5) / w - 0.5, (y + 0.5) / h - 0.5
            inside = {"rect": True, "circle": dx * dx + dy * dy <= 0.25,
                      "diamond": abs(dx) + abs(dy) <= 0.5}[shape]
            rows += bytes(rgb + [255 if inside else 0])

    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data))
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


out = "src/main/res/drawable/"
for theme, rgb in THEMES.items():
    for kind, (pattern, w, h, shape) in KINDS.items():
        if kind in MISSING.get(theme, ()) or (theme == "valentine" and kind == "icon"):
            continue
        png(out + (pattern % theme) + ".png", shade(rgb, kind), w, h, shape)
for name, rgb, w, h, shape in OTHERS:
    png(out + name + ".png", shade(rgb, ""), w, h, shape)

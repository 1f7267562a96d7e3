# Writes the .wf templates of this folder in the format WfFileReader reads (see README.md): python3 mkwf.py
import struct, zlib, json

def png(w, h, fn):
    raw = b''.join(b'\x00' + b''.join(bytes(fn(x, y)) for x in range(w)) for y in range(h))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

def wfchunk(ctype, cid, data):
    return (struct.pack('<iii', len(data), ctype, cid) + data
            + struct.pack('<I', zlib.crc32(data) & 0xffffffff))

def rect(x0, y0, x1, y1):
    return {"svg": "M%d %d L%d %d L%d %d L%d %d Z" % (x0, y0, x1, y0, x1, y1, x0, y1),
            "points": [{"x": x0, "y": y0}, {"x": x1, "y": y1}]}

def text(t, x0, y0, x1, y1, color, **more):
    bean = {"points": [{"x": x0, "y": y0}, {"x": x1, "y": y1}], "text": t, "text_type": 1,
            "max_length": 12, "font_size": 48, "max_font_size": 60, "min_font_size": 20,
            "line_space": 0, "label_space": 0, "alignment": "center", "color": [color],
            "color_style": 0, "background_color": [], "stroke_color": "#000000", "stroke_size": 0,
            "shadow_enabled": 0}
    bean.update(more)
    return bean

def preview(cells, bg):
    # 60x60 picture of the template: background colour, grey photo cells (cells in 600x600 units)
    def px(x, y):
        for (x0, y0, x1, y1) in cells:
            if x0 <= x * 10 < x1 and y0 <= y * 10 < y1:
                return (90, 90, 100, 255)
        return bg
    return png(60, 60, px)

badge = png(64, 64, lambda x, y: (200, 40, 90, 255) if (x - 32) ** 2 + (y - 32) ** 2 < 30 ** 2 else (0, 0, 0, 0))

def wf(variants, images):
    body = b'WFFORMAT' + b'\x00' + struct.pack('<H', 1)
    body += wfchunk(0, 0, b'')                                                 # header chunk
    for n, poster, pre in variants:                                            # one variant per photo count n
        body += wfchunk(100, n, json.dumps(poster, separators=(',', ':')).encode('utf-8'))
        body += wfchunk(200, n, pre)
    for data_id, data in images:
        body += wfchunk(300, data_id, data)
    return body + wfchunk(-1, 0, b'')                                          # end chunk

# 1001.wf: 1 photo (octagon cell), gradient background, an editable text and a badge image
p1001 = {
    "canvas_width": 600, "canvas_height": 600,
    "background_color": ["#f4d35e", "#ee964b"], "color_style": "2", "lock": 0,
    "poster_shapes": [{"svg": "M100 60 L500 60 L540 100 L540 420 L500 460 L100 460 L60 420 L60 100 Z",
                       "points": [{"x": 60, "y": 60}, {"x": 540, "y": 460}]}],
    "poster_image": [{"data_id": 1, "points": [{"x": 470, "y": 480}, {"x": 550, "y": 560}]}],
    "poster_text": [text("Summer", 60, 480, 450, 560, "#ffffff")],
    "poster_watermark": []
}
pre1001 = png(120, 120, lambda x, y: (238, 150, 75, 255) if not (10 <= x < 110 and 10 <= y < 77) else (90, 90, 100, 255))
open('1001.wf', 'wb').write(wf([(1, p1001, pre1001)], [(1, badge)]))

def poster(cells, bg, style, lock, words):
    return {"canvas_width": 600, "canvas_height": 600, "background_color": bg, "color_style": style, "lock": lock,
            "poster_shapes": [rect(*c) for c in cells], "poster_image": [],
            "poster_text": [text(words, 40, 500, 560, 580, "#223344", font_name="ChromeBlack-Normal.ttf")],
            "poster_watermark": []}

# 1002.wf: 2 photos (and its 1-photo variant), solid blue background, text in the asset font
cells2 = {1: [(40, 40, 560, 480)], 2: [(40, 40, 290, 480), (310, 40, 560, 480)]}
open('1002.wf', 'wb').write(wf([(n, poster(c, ["#9ad1f5"], "0", 0, "Friends"), preview(c, (154, 209, 245, 255)))
                                for n, c in sorted(cells2.items())], []))

# 1003.wf: 3 photos (and its 1- and 2-photo variants), locked (pro), left-right gradient
cells3 = {1: [(40, 40, 560, 480)], 2: [(40, 40, 560, 250), (40, 270, 560, 480)],
          3: [(40, 40, 560, 250), (40, 270, 290, 480), (310, 270, 560, 480)]}
open('1003.wf', 'wb').write(wf([(n, poster(c, ["#c3f0ca", "#f7c6d9"], "1", 1, "Family"), preview(c, (195, 240, 202, 255)))
                                for n, c in sorted(cells3.items())], []))

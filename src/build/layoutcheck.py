#!/usr/bin/env python3
"""Developer's helper (not run by the build): lists layouts of src/main/res whose views would lie
on top of each other, get 0 px or fall off the screen, by three marks:
  - a LinearLayout of two or more views with no android:orientation (so horizontal);
  - in a LinearLayout, a view that is match_parent along its orientation ahead of other views;
  - a FrameLayout, RelativeLayout or ConstraintLayout with three or more views that have no place
    (no layout_gravity, no relative rule, no constraint).

  python3 src/build/layoutcheck.py [layout file ...]

Prints one line per mark: file, the line of the view, what is wrong. A mark is a place to look at
with the code that fills the layout, not always a fault (a frame's overlay that code shows may
cover the rest on purpose).
"""
import glob, re, sys
import xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
FRAMES = ('FrameLayout', 'RelativeLayout', 'ConstraintLayout')
RELATIVE = ('layout_below', 'layout_above', 'layout_toRightOf', 'layout_toLeftOf', 'layout_toEndOf',
            'layout_toStartOf', 'layout_alignParentTop', 'layout_alignParentBottom', 'layout_alignParentLeft',
            'layout_alignParentRight', 'layout_alignParentStart', 'layout_alignParentEnd', 'layout_centerInParent',
            'layout_centerVertical', 'layout_centerHorizontal', 'layout_alignTop', 'layout_alignBottom',
            'layout_alignLeft', 'layout_alignRight', 'layout_alignStart', 'layout_alignEnd', 'layout_alignBaseline')


def kind(tag):
    simple = tag.rsplit('.', 1)[-1]
    if simple in ('LinearLayout', 'LinearLayoutCompat'):
        return 'LinearLayout'
    return simple if simple in FRAMES else None


def placed(child, parent):
    attrs = {k[len(A):] if k.startswith(A) else k.rsplit('}', 1)[-1]: v for k, v in child.attrib.items()}
    if parent == 'FrameLayout':
        return 'layout_gravity' in attrs
    if parent == 'RelativeLayout':
        return any(a in attrs for a in RELATIVE)
    return any(a.startswith('layout_constraint') for a in attrs)


def check(path, lines):
    out = []
    # ElementTree drops line numbers: find each element's line by counting start tags in order
    starts = [i + 1 for i, l in enumerate(lines) for _ in re.findall(r'<(?![?!/])[\w.]+', l)]
    order = {}
    root = ET.parse(path).getroot()
    for n, el in enumerate(root.iter()):
        order[el] = starts[n] if n < len(starts) else 0
    for el in root.iter():
        k = kind(el.tag)
        children = list(el)
        if not k or not children:
            continue
        if k == 'LinearLayout':
            orientation = el.get(A + 'orientation')
            if orientation is None and len(children) >= 2:
                out.append((order[el], 'LinearLayout of %d views with no orientation' % len(children)))
            size = A + ('layout_height' if orientation == 'vertical' else 'layout_width')
            for child in children[:-1]:
                if child.get(size) in ('match_parent', 'fill_parent') and child.get(A + 'layout_weight') is None:
                    out.append((order[child], 'match_parent %s ahead of %d more views'
                                % (size[len(A) + 7:], len(children) - children.index(child) - 1)))
        else:
            loose = [c for c in children if c.tag not in ('requestFocus', 'tag') and not placed(c, k)]
            if len(loose) >= 3:
                out.append((order[el], '%s with %d views that have no place' % (k, len(loose))))
    return out


def main(paths):
    count = 0
    for path in sorted(paths or glob.glob('src/main/res/layout*/*.xml')):
        with open(path, encoding='utf-8') as f:
            lines = f.read().split('\n')
        for line, what in check(path, lines):
            print('%s:%d: %s' % (path, line, what))
            count += 1
    print('%d marks' % count, file=sys.stderr)


if __name__ == '__main__':
    main(sys.argv[1:])

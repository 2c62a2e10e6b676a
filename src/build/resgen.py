#!/usr/bin/env python3
"""Developer's helper (not run by the build): writes placeholder resources for every R.<type>.<name>
that the Java files in the build use and that src/main/res does not define yet.

  python3 src/build/resgen.py

The files in the build are those of src/main/java and stubs/java that pom.xml does not exclude.
What it writes, in their plainest working form:
  - values/gen_*.xml: strings (a readable form of the name; %s per format argument the code passes),
    colours, dimens, styles, arrays, attrs, styleables (formats from the TypedArray getters), ids
  - layout/<name>.xml for a missing layout: a LinearLayout holding just the views that the code looks
    up or binds (findViewById casts, @BindView fields, *_ViewBinding), each with its id and type
  - drawable/<name>.png, mipmap/<name>.png: one solid 16x16 square, colour taken from the name;
    drawable/gen_<id>.xml: a solid 24dp shape for each generated ImageView/ImageButton
  - anim/<name>.xml: a short fade
The gen_*.xml files are rewritten each run; a layout, drawable or anim file that exists is left alone
(edit it by hand and it stays). Generated layouts carry GENERATED in a comment; hand-edited ones drop it.
"""
import hashlib, os, re, struct, sys, zlib
from collections import OrderedDict, defaultdict

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
RES = os.path.join(ROOT, 'src/main/res')
SRC_ROOTS = [os.path.join(ROOT, 'src/main/java'), os.path.join(ROOT, 'stubs/java')]
MARK = '<!-- GENERATED placeholder (src/build/resgen.py) -->'


def excluded():
    pom = open(os.path.join(ROOT, 'pom.xml'), encoding='utf-8').read()
    return set(re.findall(r'<exclude>([^<]+)</exclude>', pom))


def sources():
    ex = excluded()
    for root in SRC_ROOTS:
        for d, _, fs in os.walk(root):
            for f in fs:
                if f.endswith('.java'):
                    p = os.path.join(d, f)
                    rel = os.path.relpath(p, root)
                    if rel not in ex and f != 'R.java':
                        yield p


def strip_comments(s):
    s = re.sub(r'/\*.*?\*/', lambda m: '\n' * m.group(0).count('\n'), s, flags=re.S)
    return re.sub(r'//[^\n]*', '', s)


def own_r_packages():
    """Packages whose R.java stands in the sources: their R is not ours."""
    r = set()
    for d, _, fs in os.walk(SRC_ROOTS[0]):
        if 'R.java' in fs:
            r.add(os.path.relpath(d, SRC_ROOTS[0]).replace(os.sep, '.'))
    return r


def defined_in_res():
    """(type, name) pairs that hand-written res files define."""
    have = set()
    if not os.path.isdir(RES):
        return have
    for d in os.listdir(RES):
        full = os.path.join(RES, d)
        base = d.split('-')[0]
        for f in os.listdir(full):
            if base == 'values':
                if f.startswith('gen_'):
                    continue
                s = open(os.path.join(full, f), encoding='utf-8').read()
                for t, n in re.findall(r'<(string|color|dimen|style|string-array|integer-array|array|attr|declare-styleable|bool|integer)\s+name="([^"]+)"', s):
                    t = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': 'styleable'}.get(t, t)
                    have.add((t, n.replace('.', '_')))
                for n in re.findall(r'<item\s+(?:type="id"\s+name|name="([^"]+)"\s+type="id")', s):
                    pass
                for n in re.findall(r'<item[^>]*type="id"[^>]*>', s):
                    m = re.search(r'name="([^"]+)"', n)
                    if m:
                        have.add(('id', m.group(1)))
            else:
                have.add((base, os.path.splitext(os.path.splitext(f)[0])[0]))
                if base == 'layout':
                    s = open(os.path.join(full, f), encoding='utf-8').read()
                    for n in re.findall(r'@\+id/(\w+)', s):
                        have.add(('id', n))
    return have


WIDGETS = {'View', 'TextView', 'EditText', 'Button', 'ImageView', 'ImageButton', 'ListView', 'GridView', 'ScrollView',
           'HorizontalScrollView', 'LinearLayout', 'RelativeLayout', 'FrameLayout', 'CheckBox', 'RadioButton',
           'RadioGroup', 'ProgressBar', 'SeekBar', 'Spinner', 'WebView', 'ViewStub', 'TableLayout', 'TableRow',
           'ToggleButton', 'Switch', 'RatingBar', 'ExpandableListView', 'AutoCompleteTextView', 'CheckedTextView',
           'VideoView', 'SurfaceView', 'TextureView', 'ViewFlipper', 'ViewSwitcher', 'TextSwitcher', 'ImageSwitcher',
           'GridLayout', 'Chronometer', 'DatePicker', 'TimePicker', 'NumberPicker', 'CalendarView', 'TabHost',
           'TabWidget', 'HorizontalScrollView', 'MultiAutoCompleteTextView', 'AbsoluteLayout', 'QuickContactBadge'}
ABSTRACT = {'ViewGroup': 'FrameLayout', 'AdapterView': 'ListView', 'AbsListView': 'ListView', 'CompoundButton': 'CheckBox',
            'AbsSeekBar': 'SeekBar', 'AbsSpinner': 'Spinner'}


def resolve_type(t, imports, pkg):
    t = t.strip()
    if '.' in t and t[0].islower():
        return t
    t = t.split('<')[0]
    if t in ABSTRACT:
        return ABSTRACT[t]
    if t in imports:
        fq = imports[t]
        if fq.startswith('android.widget.') or fq.startswith('android.view.') and fq.count('.') == 2:
            return ABSTRACT.get(t, t) if fq.split('.')[-1] in WIDGETS or t in ABSTRACT else fq
        if fq == 'android.webkit.WebView':
            return 'WebView'
        return fq
    if t in WIDGETS:
        return t
    if os.path.exists(os.path.join(SRC_ROOTS[0], *pkg.split('.'), t + '.java')):
        return pkg + '.' + t
    return 'View'


def words(name):
    return re.sub(r'[_\s]+', ' ', re.sub(r'([a-z])([A-Z])', r'\1 \2', name)).strip().capitalize()


def color_for(name):
    n = name.lower()
    table = [('transparent', '#00000000'), ('white', '#FFFFFF'), ('black', '#000000'), ('red', '#E53935'),
             ('blue', '#1E88E5'), ('green', '#43A047'), ('orange', '#FB8C00'), ('yellow', '#FDD835'),
             ('gray', '#9E9E9E'), ('grey', '#9E9E9E'), ('divider', '#DDDDDD'), ('line', '#DDDDDD'),
             ('bg', '#F5F5F5'), ('background', '#F5F5F5'), ('text', '#333333'), ('title', '#222222'),
             ('hint', '#999999'), ('main', '#2E7D9A'), ('theme', '#2E7D9A')]
    for k, v in table:
        if k in n:
            return v
    h = hashlib.md5(name.encode()).digest()
    return '#%02X%02X%02X' % (40 + h[0] % 140, 40 + h[1] % 140, 40 + h[2] % 140)


def png(path, name):
    c = color_for(name).lstrip('#')
    if len(c) == 8:
        c = '9E9E9E'
    rgb = bytes.fromhex(c)
    w = h = 16
    raw = b''.join(b'\x00' + rgb * w for _ in range(h))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'wb').write(data)


def shape(path, name):
    if os.path.exists(path):
        return
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<shape xmlns:android="http://schemas.android.com/apk/res/android">\n'
                          '  <solid android:color="%s"/>\n  <size android:width="24dp" android:height="24dp"/>\n</shape>\n' % color_for(name))


def xml_escape(s):
    return s.replace('&', '&amp;').replace('<', '&lt;').replace('>', '&gt;')


def main():
    ours = own_r_packages()
    refs = defaultdict(set)                      # type -> names
    fmt_args = defaultdict(int)                  # string -> number of format args
    styleable_fmt = {}                           # styleable attr -> format
    layout_views = defaultdict(OrderedDict)      # layout -> id -> type
    layout_root = {}
    binding_ids = defaultdict(list)              # class simple name -> [(id, type)] from _ViewBinding
    file_layouts = {}
    file_ids = {}
    for path in sources():
        s = strip_comments(open(path, encoding='utf-8', errors='replace').read())
        pkg = (re.search(r'^\s*package\s+([\w.]+)', s, re.M) or [None, ''])[1]
        imports = {m.split('.')[-1]: m for m in re.findall(r'^\s*import\s+([\w.]+)\s*;', s, re.M)}
        r_imports = [m for m in re.findall(r'^\s*import\s+([\w.]+)\.R\s*;', s, re.M)]
        if pkg in ours and not r_imports:
            continue
        if r_imports and all(p in ours for p in r_imports):
            continue
        for m in re.finditer(r'(?<![\w.])((?:[\w]+\.)*)R\.(\w+)\.(\w+)', s):
            q = m.group(1).rstrip('.')
            if q == 'android' or q in ours:
                continue
            refs[m.group(2)].add(m.group(3))
        for m in re.finditer(r'getString\s*\(\s*R\.string\.(\w+)\s*,([^;]*)', s):
            depth, n = 0, 1
            for ch in m.group(2):
                if ch in '([{':
                    depth += 1
                elif ch in ')]}':
                    if depth == 0:
                        break
                    depth -= 1
                elif ch == ',' and depth == 0:
                    n += 1
            fmt_args[m.group(1)] = max(fmt_args[m.group(1)], n)
        for m in re.finditer(r'String\.format\s*\(\s*[^;]*?R\.string\.(\w+)\s*\)\s*,([^;]*)', s):
            fmt_args[m.group(1)] = max(fmt_args[m.group(1)], m.group(2).count(',') + 1)
        for m in re.finditer(r'\.get(Color|ColorStateList|Dimension|DimensionPixelSize|DimensionPixelOffset|String|Text|Boolean|Int|Integer|Float|ResourceId|Drawable|Layout[A-Za-z]*)\s*\(\s*R\.styleable\.(\w+)', s):
            f = {'Color': 'color|reference', 'ColorStateList': 'color|reference', 'String': 'string', 'Text': 'string',
                 'Boolean': 'boolean', 'Int': 'integer', 'Integer': 'integer', 'Float': 'float',
                 'ResourceId': 'reference', 'Drawable': 'reference'}.get(m.group(1), 'dimension')
            styleable_fmt[m.group(2)] = f
        # views looked up
        ids = []
        for m in re.finditer(r'\(\s*([\w.]+(?:<[^>]*>)?)\s*\)\s*(?:[\w.()]*\.)?findViewById\s*\(\s*R\.id\.(\w+)', s):
            ids.append((m.start(), m.group(2), m.group(1)))
        for m in re.finditer(r'(?:^|[;{}\s])([A-Z][\w.]*)(?:<[^>;]*>)?\s+\w+\s*=\s*(?:[\w.()]*\.)?findViewById\s*\(\s*R\.id\.(\w+)', s, re.M):
            ids.append((m.start(2), m.group(2), m.group(1)))
        for m in re.finditer(r'(?:this\.)?\b(\w+)\s*=\s*(?:[\w.()]*\.)?findViewById\s*\(\s*R\.id\.(\w+)', s):
            d = re.search(r'(?:^|[;{}(,]|\s)([A-Z][\w.]*)(?:<[^>;]*>)?\s+' + m.group(1) + r'\s*[;=,)]', s)
            if d:                                            # a field or variable assigned without a cast
                ids.append((m.start(2), m.group(2), d.group(1)))
        for m in re.finditer(r'@BindView\s*\(\s*R\.id\.(\w+)\s*\)\s*(?:@\w+\s*)*(?:public|protected|private)?\s*([\w.]+)', s):
            ids.append((m.start(), m.group(1), m.group(2)))
        for m in re.finditer(r'findRequiredViewAsType\s*\([^,]+,\s*R\.id\.(\w+)\s*,[^,]+,\s*([\w.]+)\.class', s):
            ids.append((m.start(), m.group(1), m.group(2)))
        for m in re.finditer(r'find(?:Required|Optional)View\s*\([^,]+,\s*R\.id\.(\w+)', s):
            ids.append((m.start(), m.group(1), 'View'))
        for m in re.finditer(r'findViewById\s*\(\s*R\.id\.(\w+)', s):
            ids.append((m.start(), m.group(1), 'View'))
        ids = [(pos, i, resolve_type(t, imports, pkg)) for pos, i, t in ids]
        layouts = [(m.start(), m.group(1)) for m in re.finditer(r'R\.layout\.(\w+)', s)]
        for m in re.finditer(r'\(\s*([\w.]+)\s*\)\s*[^;]*?inflate\s*\(\s*(?:[\w.]+\s*,\s*)?R\.layout\.(\w+)', s):
            t = resolve_type(m.group(1), imports, pkg)
            if t != 'View':
                layout_root[m.group(2)] = t
        cls = os.path.basename(path)[:-5]
        if cls.endswith('_ViewBinding'):
            binding_ids[cls[:-len('_ViewBinding')].split('$')[-1]] += [(i, t) for _, i, t in ids]
            continue
        file_layouts[cls] = layouts
        file_ids[cls] = ids
        for pos, i, t in ids:
            if not layouts:
                continue
            before = [l for p, l in layouts if p < pos]
            target = before[-1] if before else layouts[0][1]
            cur = layout_views[target].get(i)
            if cur is None or cur == 'View':
                layout_views[target][i] = t
    # a view holder that looks up views of a layout that the file creating it inflates
    texts = {}
    for path in sources():
        texts[os.path.basename(path)[:-5]] = strip_comments(open(path, encoding='utf-8', errors='replace').read())
    for cls, ids in file_ids.items():
        if file_layouts.get(cls) or not ids:
            continue
        for other, s in texts.items():
            m = re.search(r'new\s+' + re.escape(cls) + r'\s*\(', s)
            ls = file_layouts.get(other)
            if not m or not ls:
                continue
            before = [l for p, l in ls if p < m.start()]
            target = before[-1] if before else ls[0][1]
            for _, i, t in ids:
                cur = layout_views[target].get(i)
                if cur is None or cur == 'View':
                    layout_views[target][i] = t
            break
    for cls, pairs in binding_ids.items():
        ls = file_layouts.get(cls) or []
        if not ls:
            continue
        for i, t in pairs:
            cur = layout_views[ls[0][1]].get(i)
            if cur is None or cur == 'View':
                layout_views[ls[0][1]][i] = t

    have = defined_in_res()
    os.makedirs(os.path.join(RES, 'values'), exist_ok=True)
    in_layouts = set()
    # layouts
    for name in sorted(refs.get('layout', ())):
        p = os.path.join(RES, 'layout', name + '.xml')
        if ('layout', name) in have and not (os.path.exists(p) and MARK in open(p, encoding='utf-8').read()):
            continue
        root = layout_root.get(name, 'LinearLayout')
        if root in ('View', 'TextView', 'ImageView', 'EditText', 'Button'):
            body = ''
            lines = ['<?xml version="1.0" encoding="utf-8"?>', MARK,
                     '<%s xmlns:android="http://schemas.android.com/apk/res/android"' % root,
                     '    android:layout_width="match_parent" android:layout_height="wrap_content"/>']
        else:
            lines = ['<?xml version="1.0" encoding="utf-8"?>', MARK,
                     '<%s xmlns:android="http://schemas.android.com/apk/res/android"' % root,
                     '    android:layout_width="match_parent" android:layout_height="wrap_content"' +
                     (' android:orientation="vertical">' if root == 'LinearLayout' else '>')]
            for i, t in layout_views.get(name, {}).items():
                in_layouts.add(i)
                extra = ''
                if t.endswith('Button') and t != 'ImageButton' and 'Radio' not in t:
                    extra = ' android:text="%s"' % xml_escape(words(re.sub(r'^(btn|bt|button|tv)_?', '', i) or i))
                if t in ('ImageView', 'ImageButton'):          # a control that shows: one solid shape
                    extra = ' android:src="@drawable/gen_%s"' % i.lower()
                    shape(os.path.join(RES, 'drawable', 'gen_%s.xml' % i.lower()), i)
                lines.append('  <%s android:id="@+id/%s"%s' % (t, i, extra))
                lines.append('      android:layout_width="match_parent" android:layout_height="wrap_content"/>')
            lines.append('</%s>' % root)
        os.makedirs(os.path.dirname(p), exist_ok=True)
        open(p, 'w', encoding='utf-8').write('\n'.join(lines) + '\n')
    ldir = os.path.join(RES, 'layout')                  # generated layouts that nothing uses any more
    for f in os.listdir(ldir) if os.path.isdir(ldir) else ():
        if f[:-4] not in refs.get('layout', ()) and MARK in open(os.path.join(ldir, f), encoding='utf-8').read():
            os.remove(os.path.join(ldir, f))
    # values
    vals = []
    for n in sorted(refs.get('string', ())):
        if ('string', n) in have:
            continue
        text = xml_escape(words(n)).replace("'", "\\'")
        k = fmt_args.get(n, 0)
        if k:
            text += ' ' + ' '.join('%%%d$s' % (j + 1) for j in range(k))
        vals.append('  <string name="%s">%s</string>' % (n, text))
    for n in sorted(refs.get('color', ())):
        if ('color', n) not in have:
            vals.append('  <color name="%s">%s</color>' % (n, color_for(n)))
    for n in sorted(refs.get('dimen', ())):
        if ('dimen', n) not in have:
            m = re.search(r'(\d+)', n)
            unit = 'sp' if ('text' in n or 'size' in n or 'font' in n) else 'dp'
            vals.append('  <dimen name="%s">%s%s</dimen>' % (n, m.group(1) if m else '16', unit))
    for n in sorted(refs.get('style', ())):
        if ('style', n) in have:
            continue
        parent = 'Theme.AppCompat.Light.Dialog' if 'dialog' in n.lower() else ''
        vals.append('  <style name="%s"%s/>' % (n, ' parent="%s"' % parent if parent else ''))
    for n in sorted(refs.get('array', ())):
        if ('array', n) not in have:
            vals.append('  <string-array name="%s"><item>%s 1</item><item>%s 2</item></string-array>' % (n, words(n), words(n)))
    for n in sorted(refs.get('attr', ())):
        if ('attr', n) not in have:
            vals.append('  <attr name="%s" format="reference"/>' % n)
    groups = defaultdict(list)
    names = sorted(refs.get('styleable', ()))
    groups_names = [n for n in names if not any(n.startswith(o + '_') for o in names if o != n)]
    for n in names:
        g = next((o for o in groups_names if n.startswith(o + '_')), None)
        if g:
            groups[g].append(n[len(g) + 1:])
        else:
            groups.setdefault(n, [])
    for g, attrs in sorted(groups.items()):
        if ('styleable', g) in have:
            continue
        vals.append('  <declare-styleable name="%s">' % g)
        for a in attrs:
            vals.append('    <attr name="%s" format="%s"/>' % (a, styleable_fmt.get(g + '_' + a, 'string')))
        vals.append('  </declare-styleable>')
    for n in sorted(refs.get('id', ())):
        if ('id', n) not in have and n not in in_layouts:
            vals.append('  <item type="id" name="%s"/>' % n)
    open(os.path.join(RES, 'values', 'gen_values.xml'), 'w', encoding='utf-8').write(
        '<?xml version="1.0" encoding="utf-8"?>\n<!-- GENERATED placeholders (src/build/resgen.py) -->\n<resources>\n'
        + '\n'.join(vals) + '\n</resources>\n')
    for t in ('drawable', 'mipmap'):
        for n in sorted(refs.get(t, ())):
            if (t, n) not in have:
                png(os.path.join(RES, t, n + '.png'), n)
    for n in sorted(refs.get('anim', ())):
        if ('anim', n) not in have:
            p = os.path.join(RES, 'anim', n + '.xml')
            os.makedirs(os.path.dirname(p), exist_ok=True)
            open(p, 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<alpha xmlns:android="http://schemas.android.com/apk/res/android"\n'
                               '    android:duration="200" android:fromAlpha="0.0" android:toAlpha="1.0"/>\n')
    print('resgen: %s' % ', '.join('%s %d' % (t, len(v)) for t, v in sorted(refs.items())))
    for t in ('raw',):
        for n in sorted(refs.get(t, ())):
            if (t, n) not in have:
                print('resgen: R.%s.%s needs a real file' % (t, n), file=sys.stderr)


if __name__ == '__main__':
    main()

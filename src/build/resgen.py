#!/usr/bin/env python3
"""Developer's helper (not run by the build): writes placeholder resources for every R.<type>.<name>
that the Java files in the build use and that src/main/res does not define yet.

  python3 src/build/resgen.py

The files in the build are those of src/main/java and stubs/java that pom.xml does not exclude.
What it writes, in their plainest working form:
  - values/gen_*.xml: strings (a readable form of the name; a %s slot per format argument, as many as the fewest that a caller passes),
    colours, dimens, styles, arrays, attrs, styleables (formats from the TypedArray getters), ids
  - layout/<name>.xml for a missing layout: a LinearLayout holding just the views that the code looks
    up or binds (findViewById, @BindView/@OnClick, *_ViewBinding, a base class's id-taking look-up such as
    BaseActivity.setTextViewText, FragmentTransaction add/replace containers), ids of another package's R
    (com.obleren.R.id.x) included, each with the type that the code casts or assigns it to. A look-up goes
    to the layout that its receiver was inflated from, else to the screen's setContentView layout (or its
    base screen's, or its subclasses'), else to the layout of the code that builds its holder. Title-bar
    ids come as an <include> of the hand-written back_title_layout; a ViewStub gets layout/stub_<id>.xml
    with the views looked up once it is shown. A TextView-like control that the code gives no text gets a
    word from its id (an EditText a hint); a plain View that is tapped or named for text becomes one.
  - strings that the code searches for another string in contain it; format arguments counted also
    through a variable (String.format(template, ...)); arrays as long as the code indexes them (constant
    indexes, menu positions that the listener handles, pager titles per page, a fixed array handed on with it)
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
        return t
    if t in imports:
        fq = imports[t]
        if fq.startswith('android.widget.') or fq.startswith('android.view.') and fq.count('.') == 2:
            return t if fq.split('.')[-1] in WIDGETS or t in ABSTRACT else fq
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


SUPER = {'TextView': ('View',), 'Button': ('TextView', 'View'), 'EditText': ('TextView', 'View'),
         'CompoundButton': ('Button', 'TextView', 'View'), 'CheckBox': ('CompoundButton', 'Button', 'TextView', 'View'),
         'RadioButton': ('CompoundButton', 'Button', 'TextView', 'View'), 'Switch': ('CompoundButton', 'Button', 'TextView', 'View'),
         'ToggleButton': ('CompoundButton', 'Button', 'TextView', 'View'), 'CheckedTextView': ('TextView', 'View'),
         'AutoCompleteTextView': ('EditText', 'TextView', 'View'), 'Chronometer': ('TextView', 'View'),
         'MultiAutoCompleteTextView': ('AutoCompleteTextView', 'EditText', 'TextView', 'View'),
         'ImageButton': ('ImageView', 'View'), 'ViewGroup': ('View',),
         'LinearLayout': ('ViewGroup', 'View'), 'RelativeLayout': ('ViewGroup', 'View'), 'FrameLayout': ('ViewGroup', 'View'),
         'ScrollView': ('FrameLayout', 'ViewGroup', 'View'), 'HorizontalScrollView': ('FrameLayout', 'ViewGroup', 'View'),
         'AdapterView': ('ViewGroup', 'View'), 'AbsListView': ('AdapterView', 'ViewGroup', 'View'),
         'ListView': ('AbsListView', 'AdapterView', 'ViewGroup', 'View'), 'GridView': ('AbsListView', 'AdapterView', 'ViewGroup', 'View'),
         'ExpandableListView': ('ListView', 'AbsListView', 'AdapterView', 'ViewGroup', 'View'),
         'AbsSpinner': ('AdapterView', 'ViewGroup', 'View'), 'Spinner': ('AbsSpinner', 'AdapterView', 'ViewGroup', 'View'),
         'RadioGroup': ('LinearLayout', 'ViewGroup', 'View'), 'TableLayout': ('LinearLayout', 'ViewGroup', 'View'),
         'TableRow': ('LinearLayout', 'ViewGroup', 'View'), 'ProgressBar': ('View',), 'AbsSeekBar': ('ProgressBar', 'View'),
         'SeekBar': ('AbsSeekBar', 'ProgressBar', 'View'), 'RatingBar': ('AbsSeekBar', 'ProgressBar', 'View'),
         'WebView': ('AbsoluteLayout', 'ViewGroup', 'View'), 'ViewStub': ('View',)}


def supers(t):
    return SUPER.get(t, ('View',) if t != 'View' else ())


def is_text(t):
    return t == 'TextView' or 'TextView' in supers(t)


def is_edit(t):
    return t == 'EditText' or 'EditText' in supers(t)


def label(i, layout):
    """A word for a control from its id, less the words it shares with its layout's name and a type prefix."""
    toks = re.sub(r'([a-z])([A-Z])', r'\1_\2', i).lower().split('_')
    lt = set(layout.split('_'))
    while len(toks) > 1 and (toks[0] in lt or toks[0] in ('tv', 'btn', 'bt', 'txt', 'et', 'cb', 'rb', 'button')):
        toks.pop(0)
    return words('_'.join(toks))


def count_args(text):
    """Arguments in text up to the ')' that closes the call."""
    depth, n = 0, 1
    for ch in text:
        if ch in '([{':
            depth += 1
        elif ch in ')]}':
            if depth == 0:
                break
            depth -= 1
        elif ch == ',' and depth == 0:
            n += 1
    return n


def string_needs(texts, fmt_args):
    """Strings that the code searches in another string (a.indexOf(b), a.contains(b)): name -> [names]."""
    contains = defaultdict(list)
    for s in texts.values():
        var = {}
        for m in re.finditer(r'\b(\w+)\s*=\s*(?:[\w.()]*\.)?getString\s*\(\s*R\.string\.(\w+)\s*\)', s):
            var[m.group(1)] = m.group(2)
        for m in re.finditer(r'\b(\w+)\s*=\s*String\.format\s*\(\s*(\w+)\s*,([^;]*)', s):
            if m.group(2) in var:
                var[m.group(1)] = var[m.group(2)]
                fmt_args[var[m.group(2)]].append(count_args(m.group(3)))
        for m in re.finditer(r'\b(\w+)\s*\.\s*(?:indexOf|lastIndexOf|contains|startsWith|endsWith)\s*\(\s*(\w+)\s*\)', s):
            a, b = var.get(m.group(1)), var.get(m.group(2))
            if a and b and a != b and b not in contains[a]:
                contains[a].append(b)
    return contains


def array_needs(texts):
    """Least length of each array from the code: constant indexes, menu positions, pager titles by page,
    the length of a fixed array (icons) that a call takes beside it."""
    need = defaultdict(int)
    for s in texts.values():
        for m in re.finditer(r'\b(\w+)\s*=\s*[^;=]*?getStringArray\s*\(\s*R\.array\.(\w+)\s*\)', s):
            v, a = m.group(1), m.group(2)
            for k in re.findall(r'\b' + v + r'\s*\[\s*(\d+)\s*\]', s):
                need[a] = max(need[a], int(k) + 1)
            for call in re.findall(r'\(([^()]*\b' + v + r'\b[^()]*)\)', s):   # handed on beside a fixed array (icons by index)
                for w in set(re.findall(r'\b\w+\b', call)) - {v}:
                    lit = re.search(r'\b' + w + r'\s*=\s*(?:new\s+\w+\s*\[\s*\]\s*)?\{([^{}]*)\}', s)
                    if lit:
                        need[a] = max(need[a], len([x for x in lit.group(1).split(',') if x.strip()]))
            c = re.search(r'getCount\s*\(\s*\)\s*\{\s*return\s+(\w+)\s*\.\s*size\s*\(\s*\)', s)
            if c and re.search(r'\b' + v + r'\s*\[\s*[a-z]\w*\s*\]', s):
                need[a] = max(need[a], len(re.findall(r'\b' + c.group(1) + r'\s*\.\s*add\s*\(', s)))
        for m in re.finditer(r'getStringArray\s*\(\s*R\.array\.(\w+)\s*\)\s*\[\s*(\d+)\s*\]', s):
            need[m.group(1)] = max(need[m.group(1)], int(m.group(2)) + 1)
        for m in re.finditer(r'R\.array\.(\w+)\s*,[^;{]*?(?:->|\{)', s):      # a menu: the positions its listener takes
            i = s.find('{', m.end() - 1)
            body = s[i:block_end(s, i)] if i >= 0 else ''
            ks = [int(k) for k in re.findall(r'(?:case\s+|==\s*)(\d+)\b', body)]
            if ks:
                need[m.group(1)] = max(need[m.group(1)], max(ks) + 1)
    return need


def defined_strings():
    out = {}
    vdir = os.path.join(RES, 'values')
    for f in os.listdir(vdir) if os.path.isdir(vdir) else ():
        if not f.startswith('gen_'):
            for n, t in re.findall(r'<string\s+name="([^"]+)"[^>]*>([^<]*)</string>', open(os.path.join(vdir, f), encoding='utf-8').read()):
                out[n] = t
    return out


TITLE_BAR = 'back_title_layout'


def bar_views():
    """The views of the hand-written title bar that a generated layout includes where it needs them."""
    p = os.path.join(RES, 'layout', TITLE_BAR + '.xml')
    if not os.path.exists(p):
        return {}
    s = open(p, encoding='utf-8').read()
    return {} if MARK in s else {i: t.split('.')[-1] for t, i in re.findall(r'<([\w.]+)\s+android:id="@\+id/(\w+)"', s)}


def block_end(s, i):
    """Index after the brace block that opens at s[i] == '{'."""
    depth = 0
    for j in range(i, len(s)):
        if s[j] == '{':
            depth += 1
        elif s[j] == '}':
            depth -= 1
            if depth == 0:
                return j + 1
    return len(s)


def normalise_r(s, ours):
    """com.obleren.R.id.x -> R.id.x: the R of a package without an R.java shares the app's ids."""
    return re.sub(r'(?<![\w.])((?:[a-z_]\w*\.)+)R\.(?=\w+\.\w)',
                  lambda m: m.group(0) if m.group(1) == 'android.' or m.group(1).rstrip('.') in ours else 'R.', s)


def declarations(s):
    """name -> [(pos, Type)] of fields, locals and parameters (Type a; Type a, b; Type a = ...; (Type a, ...)."""
    d = defaultdict(list)
    for m in re.finditer(r'(?<![\w.])([A-Z][\w.]*)(?:<[^;{}()]*?>)?\s+(\w+(?:\s*,\s*\w+)*)\s*[;=,)]', s):
        for n in re.split(r'\s*,\s*', m.group(2)):
            d[n].append((m.start(), m.group(1)))
    return d


def depths(s):
    out, d = [], 0
    for ch in s:
        d += (ch == '{') - (ch == '}')
        out.append(d)
    return out


def declared_type(decls, depth, name, pos):
    """The declaration of name in scope at pos: the nearest one before it whose block has not closed."""
    cands = decls.get(name) or []
    before = [t for p, t in cands if p < pos and min(depth[p:pos]) >= depth[p]]
    return before[-1] if before else (cands[0][1] if cands else None)


def helper_methods(texts):
    """Methods that look up the view whose id they are given: name -> type (BaseActivity.setTextViewText)."""
    found = {}
    for s in texts:
        for m in re.finditer(r'(\w+)\s*\(\s*(?:final\s+)?int\s+(\w+)[^)]*\)\s*(?:throws[\w\s,.]*)?\{', s):
            body = s[m.end() - 1:block_end(s, m.end() - 1)]
            c = re.search(r'\(\s*(\w+)\s*\)\s*\(?\s*findViewById\s*\(\s*' + m.group(2) + r'\s*\)', body)
            if c:
                found[m.group(1)] = c.group(1)
            elif re.search(r'findViewById\s*\(\s*' + m.group(2) + r'\s*\)', body):
                found[m.group(1)] = 'View'
    found.pop('findViewById', None)
    return found


BUTTERKNIFE = {'OnClick': 'View', 'OnLongClick': 'View', 'OnTouch': 'View', 'OnItemClick': 'AbsListView',
               'OnItemLongClick': 'AbsListView', 'OnItemSelected': 'AdapterView', 'OnCheckedChanged': 'CompoundButton',
               'OnTextChanged': 'TextView', 'OnEditorAction': 'TextView', 'OnFocusChange': 'View'}


def scan(path, s, helpers):
    """What one file inflates and looks up. lookups: (pos, id, type, receiver, variable)."""
    f = {'cls': os.path.basename(path)[:-5], 'text': s}
    f['pkg'] = (re.search(r'^\s*package\s+([\w.]+)', s, re.M) or [None, ''])[1]
    f['imports'] = {m.split('.')[-1]: m for m in re.findall(r'^\s*import\s+([\w.]+)\s*;', s, re.M)}
    m = re.search(r'\bclass\s+' + re.escape(f['cls']) + r'\b[^{]*?\bextends\s+([\w.]+)', s)
    f['super'] = m.group(1).split('.')[-1] if m else None
    f['layouts'] = [(m.start(), m.group(1)) for m in re.finditer(r'R\.layout\.(\w+)', s)]
    f['content'] = [(m.start(), m.group(1)) for m in re.finditer(r'setContentView\s*\(\s*R\.layout\.(\w+)', s)]
    varlayout = defaultdict(list)
    for m in re.finditer(r'\b(\w+)\s*=\s*[^;=]*?\binflate\s*\(\s*(?:[^,;()]+(?:\([^()]*\))?\s*,\s*)?R\.layout\.(\w+)', s):
        varlayout[m.group(1)].append((m.start(), m.group(2)))
    f['varlayout'] = varlayout
    decls = declarations(s)
    depth = depths(s)
    look = []

    def typed(pos, before):
        """Type and variable of a lookup from the text before it: a cast, a declaration or an assigned variable."""
        c = re.search(r'\(\s*([\w.]+)(?:<[^<>]*>)?\s*\)\s*\(?\s*$', before)
        a = re.search(r'(?:(?<![\w.])([A-Z][\w.]*)(?:<[^;{}()]*?>)?\s+)?(?:this\.)?([\w.]+)\s*=\s*\(?\s*(?:\([\w.<>]+\)\s*)?$', before)
        var = a.group(2).split('.')[-1] if a else None
        if c:
            return c.group(1), var
        if a and a.group(1):
            return a.group(1), var
        if var:
            return declared_type(decls, depth, var, pos) or 'View', var
        return 'View', None

    for m in re.finditer(r'\b(?:findViewById|requireViewById)\s*\(\s*R\.id\.(\w+)\s*\)', s):
        pre = s[max(0, m.start() - 300):m.start()]
        r = re.search(r'((?:[\w]+(?:\s*\([^()]*\))?\s*\.\s*)+)$', pre)
        recv = None
        if r:
            recv = re.findall(r'(\w+)(?:\s*\([^()]*\))?\s*\.', r.group(1))[-1]
            pre = pre[:r.start()]
        t, var = typed(m.start(), pre[-300:])
        direct = re.match(r'\s*\)\s*\.\s*set(Text|Hint|OnClickListener|OnLongClickListener)\s*\(', s[m.end():])
        look.append((m.start(), m.group(1), t, recv, ('(set)' if direct.group(1) in ('Text', 'Hint') else '(click)') if direct else var))
    for name, t in helpers.items():
        for m in re.finditer(r'(?<![\w.])' + name + r'\s*\(\s*R\.id\.(\w+)', s):
            look.append((m.start(), m.group(1), t, None, '(set)' if t != 'View' else None))
    for m in re.finditer(r'\.\s*(?:add|replace)\s*\(\s*R\.id\.(\w+)\s*,', s):      # a fragment's container
        look.append((m.start(), m.group(1), 'FrameLayout', None, None))
    binds = []
    for m in re.finditer(r'@BindView\s*\(\s*R\.id\.(\w+)\s*\)\s*(?:@[\w.]+(?:\([^)]*\))?\s*)*(?:(?:public|protected|private|static|final)\s+)*([\w.]+)(?:<[^;]*?>)?\s+(\w+)', s):
        binds.append((m.start(), m.group(1), m.group(2), m.group(3)))
    for m in re.finditer(r'@(' + '|'.join(BUTTERKNIFE) + r')\s*\(([^)]*)\)', s):
        for i in re.findall(r'R\.id\.(\w+)', m.group(2)):
            binds.append((m.start(), i, BUTTERKNIFE[m.group(1)], '(click)' if 'Click' in m.group(1) else None))
    for m in re.finditer(r'find(?:Required|Optional)View(?:AsType)?\s*\([^,]+,\s*R\.id\.(\w+)\s*,\s*"([^"]*)"\s*(?:,\s*([\w.]+)\.class)?', s):
        binds.append((m.start(), m.group(1), m.group(3) or 'View', '(click)' if 'method' in m.group(2) else None))
    for m in re.finditer(r'castView\s*\([^,]+,\s*R\.id\.(\w+)\s*,\s*"[^"]*"\s*,\s*([\w.]+)\.class', s):
        binds.append((m.start(), m.group(1), m.group(2), None))
    f['binds'] = binds
    f['look'] = look
    b = re.search(r'ButterKnife\.bind\s*\(\s*this\s*,\s*(\w+)', s)
    f['bind_var'] = b.group(1) if b else None
    # ViewStubs: the views looked up after a stub is shown (in the same method) are in the stub's layout
    stubs = {}
    for pos, i, t, recv, var in look:
        if t.split('.')[-1] == 'ViewStub' and var:
            stubs[var] = i
    f['stub_on'] = sorted((m.start(), stubs[m.group(1)]) for m in re.finditer(
        r'\b(\w+)\s*\.\s*(?:setVisibility\s*\(\s*View\.VISIBLE|inflate\s*\(\s*\))', s) if m.group(1) in stubs)
    for m in re.finditer(r'\b(\w+)\s*=\s*(\w+)\s*\.\s*inflate\s*\(\s*\)', s):
        if m.group(2) in stubs:
            varlayout[m.group(1)].append((m.start(), 'stub_' + stubs[m.group(2)]))
    f['spans'] = [(m.end() - 1, block_end(s, m.end() - 1), m.group(1)) for m in re.finditer(r'\bclass\s+(\w+)[^{;]*\{', s)]
    f['methods'] = [m.start() for m in re.finditer(r'(?:public|private|protected|void|static)\s[^;={}]*\)\s*(?:throws[\w\s,.]*)?\{', s)]
    return f


def main_layout(f):
    if f['content']:
        return f['content'][0][1]
    if f['bind_var'] and f['varlayout'].get(f['bind_var']):
        return f['varlayout'][f['bind_var']][0][1]
    return f['layouts'][0][1] if f['layouts'] else None


def creators(name, classes, home, inner=False):
    """The layouts that the views handed to `new name(...)` come from (a view holder built on an inflated row).
    An inner class is built in its own file; a top-level one where its package or an import names it."""
    out = []
    fq = home['pkg'] + '.' + name
    for o in classes.values():
        if o is not home and (inner or o['pkg'] != home['pkg'] and fq not in o['imports'].values()):
            continue
        for m in re.finditer(r'new\s+' + re.escape(name) + r'\s*\(', o['text']):
            args = o['text'][m.end():m.end() + 300]
            hit = [a for a in re.findall(r'\b(\w+)\b', args[:args.find(')') + 1 or None]) if a in o['varlayout']]
            if hit:
                out.append(nearest(o['varlayout'][hit[0]], m.start()))
            elif o['layouts']:
                out.append(nearest(o['layouts'], m.start()))
    return out


def nearest(pairs, pos):
    before = [l for p, l in pairs if p < pos]
    return before[-1] if before else pairs[0][1]


def attribute(f, pos, recv, classes):
    """The layouts that a lookup at pos (on recv, None for the screen itself) finds its view in."""
    spans = [sp for sp in f['spans'] if sp[0] < pos < sp[1]]
    inner = spans[-1] if len(spans) > 1 else None            # the innermost named class, when not the file's own
    own = [(p, l) for p, l in f['layouts'] if inner and inner[0] < p < inner[1]]
    if recv in ('this', 'getWindow', 'getDecorView', 'getActivity', 'requireActivity'):
        recv = None
    if recv and recv in f['varlayout']:
        return [nearest(f['varlayout'][recv], pos)]
    if own:                                                   # an inner dialog, view or holder with its own layout
        return [nearest(own, pos)]
    if recv and inner:                                        # a view handed in to an inner holder: its creator's
        made = creators(inner[2], classes, f, True)
        if made:
            return made
    if not recv:
        on = [(p, i) for p, i in f['stub_on'] if p < pos]
        starts = [p for p in f['methods'] if p < pos]
        if on and (not starts or on[-1][0] > starts[-1]):
            return ['stub_' + on[-1][1]]
        if f['content']:
            return [nearest(f['content'], pos)]
        sup, seen = by_name(f['super'], classes), set()
        while sup and sup['cls'] not in seen:               # a subclass of a screen: the screen's layout
            seen.add(sup['cls'])
            if sup['content']:
                return [sup['content'][0][1]]
            sup = by_name(sup['super'], classes)
        if not f['layouts']:                                  # a base class: the screens of its subclasses
            subs = subclass_layouts(f['cls'], classes)
            if subs:
                return subs
    if f['layouts']:
        return [nearest(f['layouts'], pos)]
    return creators(f['cls'], classes, f)


def by_name(name, classes):
    return next((o for o in classes.values() if o['cls'] == name), None)


def subclass_layouts(cls, classes, seen=()):
    out = []
    for o in classes.values():
        if o['super'] == cls and o['cls'] not in seen:
            out += [o['content'][0][1]] if o['content'] else subclass_layouts(o['cls'], classes, seen + (cls,))
    return out


def collect():
    ours = own_r_packages()
    refs = defaultdict(set)                      # type -> names
    fmt_args = defaultdict(list)                 # string -> number of format args of each caller
    styleable_fmt = {}                           # styleable attr -> format
    layout_views = defaultdict(OrderedDict)      # layout -> id -> type
    layout_root = {}
    texts = {}
    for path in sources():
        s = strip_comments(open(path, encoding='utf-8', errors='replace').read())
        pkg = (re.search(r'^\s*package\s+([\w.]+)', s, re.M) or [None, ''])[1]
        r_imports = [m for m in re.findall(r'^\s*import\s+([\w.]+)\.R\s*;', s, re.M)]
        if pkg in ours and not r_imports:
            continue
        if r_imports and all(p in ours for p in r_imports):
            continue
        texts[path] = normalise_r(s, ours)
    helpers = helper_methods(texts.values())
    classes = {}
    for path, s in texts.items():
        f = scan(path, s, helpers)
        classes[path] = f
        for m in re.finditer(r'(?<![\w.])((?:[\w]+\.)*)R\.(\w+)\.(\w+)', s):
            q = m.group(1).rstrip('.')
            if q == 'android' or q in ours:
                continue
            refs[m.group(2)].add(m.group(3))
        for m in re.finditer(r'getString\s*\(\s*R\.string\.(\w+)\s*,([^;]*)', s):
            fmt_args[m.group(1)].append(count_args(m.group(2)))
        for m in re.finditer(r'String\.format\s*\(\s*[^;]*?R\.string\.(\w+)\s*\)\s*,([^;]*)', s):
            fmt_args[m.group(1)].append(count_args(m.group(2)))
        for m in re.finditer(r'\.get(Color|ColorStateList|Dimension|DimensionPixelSize|DimensionPixelOffset|String|Text|Boolean|Int|Integer|Float|ResourceId|Drawable|Layout[A-Za-z]*)\s*\(\s*R\.styleable\.(\w+)', s):
            fm = {'Color': 'color|reference', 'ColorStateList': 'color|reference', 'String': 'string', 'Text': 'string',
                  'Boolean': 'boolean', 'Int': 'integer', 'Integer': 'integer', 'Float': 'float',
                  'ResourceId': 'reference', 'Drawable': 'reference'}.get(m.group(1), 'dimension')
            styleable_fmt[m.group(2)] = fm
        for m in re.finditer(r'\(\s*([\w.]+)\s*\)\s*[^;]*?inflate\s*\(\s*(?:[\w.]+\s*,\s*)?R\.layout\.(\w+)', s):
            t = resolve_type(m.group(1), f['imports'], f['pkg'])
            if t != 'View':
                layout_root[m.group(2)] = t
    given = set()                                # ids whose text or hint the code sets
    clicked = set()                              # ids that the code gives a click listener
    places = defaultdict(list)                   # layout -> [(id, type)]

    def put(layout, i, t, var, f):
        t = resolve_type(t, f['imports'], f['pkg'])
        places[layout].append((i, t))
        if var == '(set)' or var and re.search(r'\b' + re.escape(var) + r'\s*\.\s*set(?:Text|Hint)\s*\(', f['text']):
            given.add(i)
        if var == '(click)' or var and re.search(r'\b' + re.escape(var) + r'\s*\.\s*setOn(?:Long)?ClickListener\s*\(', f['text']):
            clicked.add(i)

    for path, f in classes.items():
        cls = f['cls']
        if cls.endswith('_ViewBinding'):
            name = cls[:-len('_ViewBinding')].split('$')[-1]
            target = classes.get(os.path.join(os.path.dirname(path), cls[:-len('_ViewBinding')].split('$')[0] + '.java'))
            if target and '$' in cls:                 # an inner class's binding: its outer file builds it
                ml = creators(name, classes, target, True)
            else:
                ml = [main_layout(target)] if target and main_layout(target) else creators(name, classes, target or f)
            for _, i, t, var in f['binds']:
                for l in ml:
                    put(l, i, t, var, f)
            continue
        ml = [main_layout(f)] if main_layout(f) else creators(cls, classes, f)
        for _, i, t, var in f['binds']:
            for l in ml:
                put(l, i, t, var, f)
        for pos, i, t, recv, var in f['look']:
            for l in attribute(f, pos, recv, classes):
                put(l, i, t, var, f)
    for layout, pairs in places.items():
        for i, t in pairs:
            cur = layout_views[layout].get(i)
            if cur is None or cur in supers(t):
                layout_views[layout][i] = t
    for views in layout_views.values():            # a plain view that is tapped or named for text: a word on it
        for i, t in views.items():
            if t == 'View' and (i in clicked or re.search(r'(text|title|tips?|label)$|^(tv|txt)_', i.lower())):
                views[i] = 'TextView'
    return refs, fmt_args, styleable_fmt, layout_views, layout_root, given, texts, classes


def view_lines(name, views, given, skip=()):
    lines = []
    for i, t in views.items():
        if i in skip:
            continue
        tag = ABSTRACT.get(t, t)
        extra = ''
        if is_edit(tag) and i not in given:
            extra = ' android:hint="%s"' % xml_escape(label(i, name))
        elif is_text(tag) and i not in given:                # a control that the code gives no word
            extra = ' android:text="%s"' % xml_escape(label(i, name))
        if tag in ('ImageView', 'ImageButton'):              # a control that shows: one solid shape
            extra = ' android:src="@drawable/gen_%s"' % i.lower()
            shape(os.path.join(RES, 'drawable', 'gen_%s.xml' % i.lower()), i)
        if tag == 'ViewStub':
            extra = ' android:layout="@layout/stub_%s"' % i
        lines.append('  <%s android:id="@+id/%s"%s' % (tag, i, extra))
        lines.append('      android:layout_width="match_parent" android:layout_height="wrap_content"/>')
    return lines


def write_layout(name, root, views, given, bar, in_layouts):
    p = os.path.join(RES, 'layout', name + '.xml')
    root = ABSTRACT.get(root, root)
    head = ['<?xml version="1.0" encoding="utf-8"?>', MARK,
            '<%s xmlns:android="http://schemas.android.com/apk/res/android"' % root]
    if root in ('View', 'TextView', 'ImageView', 'EditText', 'Button'):
        lines = head + ['    android:layout_width="match_parent" android:layout_height="wrap_content"/>']
    else:
        lines = head + ['    android:layout_width="match_parent" android:layout_height="wrap_content"' +
                        (' android:orientation="vertical">' if root == 'LinearLayout' else '>')]
        need = [i for i in views if i in bar]
        skip = ()
        if need and name != TITLE_BAR and all(views[i] == bar[i] or views[i] in supers(bar[i]) for i in need):
            lines.append('  <include layout="@layout/%s"/>' % TITLE_BAR)     # the title bar that the screen looks up
            skip = set(need)
        in_layouts.update(views)
        lines += view_lines(name, views, given, skip) + ['</%s>' % root]
    os.makedirs(os.path.dirname(p), exist_ok=True)
    open(p, 'w', encoding='utf-8').write('\n'.join(lines) + '\n')


def main():
    refs, fmt_args, styleable_fmt, layout_views, layout_root, given, texts, classes = collect()
    have = defined_in_res()
    os.makedirs(os.path.join(RES, 'values'), exist_ok=True)
    in_layouts = set()
    bar = bar_views()
    written = set()
    # layouts
    for name in sorted(refs.get('layout', ())):
        p = os.path.join(RES, 'layout', name + '.xml')
        if ('layout', name) in have and not (os.path.exists(p) and MARK in open(p, encoding='utf-8').read()):
            continue
        views = layout_views.get(name, OrderedDict())
        write_layout(name, layout_root.get(name, 'LinearLayout'), views, given, bar, in_layouts)
        for i, t in views.items():                          # a ViewStub's layout: the views shown with it
            sp = os.path.join(RES, 'layout', 'stub_' + i + '.xml')
            if t == 'ViewStub' and (not os.path.exists(sp) or MARK in open(sp, encoding='utf-8').read()):
                write_layout('stub_' + i, 'LinearLayout', layout_views.get('stub_' + i, OrderedDict()), given, bar, in_layouts)
                written.add('stub_' + i)
    ldir = os.path.join(RES, 'layout')                  # generated layouts that nothing uses any more
    for f in os.listdir(ldir) if os.path.isdir(ldir) else ():
        if f[:-4] not in refs.get('layout', ()) and f[:-4] not in written and MARK in open(os.path.join(ldir, f), encoding='utf-8').read():
            os.remove(os.path.join(ldir, f))
    contains = string_needs(texts, fmt_args)
    lengths = array_needs(texts)
    hand = defined_strings()
    # values
    vals = []
    for n in sorted(refs.get('string', ())):
        if ('string', n) in have:
            continue
        text = words(n)
        k = min(fmt_args.get(n) or [0])                  # slots: the fewest arguments that a caller passes
        if k:
            text += ' ' + ' '.join('%%%d$s' % (j + 1) for j in range(k))
        for o in contains.get(n, ()):                      # a string that the code looks for in this one
            text += ' ' + hand.get(o, words(o))
        text = xml_escape(text).replace("'", "\\'")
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
            items = ''.join('<item>%s %d</item>' % (words(n), j + 1) for j in range(max(2, lengths.get(n, 0))))
            vals.append('  <string-array name="%s">%s</string-array>' % (n, items))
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

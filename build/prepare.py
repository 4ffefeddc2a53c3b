#!/usr/bin/env python3
"""Build step run by Maven (antrun, initialize phase): prepare.py <project dir> <app package>.

1. Stages the sources that are in the build into target/src: src/main/java less the paths that
   build/out/*.txt list (Ant patterns), plus stubs/java.
2. Opens the AARs that Maven copied into target/aar/{main,test}: their classes go to target/aar-classes
   (test AARs: target/aar-test-classes) and from there to a fresh target/classes (target/test-classes);
   their res folders go to target/aar-res.
3. Makes R with aapt2: the ids that the sources' own R.java files give are pinned through
   --stable-ids; R classes are generated for every package whose R the staged code uses.
4. Writes Robolectric's test_config.properties.
"""
import fnmatch, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

base, app_pkg = sys.argv[1], sys.argv[2]
tgt = os.path.join(base, 'target')
java = os.path.join(base, 'src/main/java')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def ant_match(pattern, path):
    if pattern.endswith('/'):
        pattern += '**'
    rx = ''
    i = 0
    while i < len(pattern):
        if pattern.startswith('**/', i):
            rx += '(?:.*/)?'; i += 3
        elif pattern.startswith('**', i):
            rx += '.*'; i += 2
        elif pattern[i] == '*':
            rx += '[^/]*'; i += 1
        elif pattern[i] == '?':
            rx += '[^/]'; i += 1
        else:
            rx += re.escape(pattern[i]); i += 1
    return re.fullmatch(rx, path) is not None


def read_lists(folder):
    pats = []
    if os.path.isdir(folder):
        for name in sorted(os.listdir(folder)):
            if name.endswith('.txt'):
                for line in open(os.path.join(folder, name), encoding='utf-8'):
                    line = line.strip()
                    if line and not line.startswith('#'):
                        pats.append(line)
    return pats


def walk(root):
    for d, _, files in os.walk(root):
        for f in files:
            yield os.path.relpath(os.path.join(d, f), root).replace(os.sep, '/')


def stage():
    staged = os.path.join(tgt, 'src')
    shutil.rmtree(staged, ignore_errors=True)
    out = read_lists(os.path.join(base, 'build/out'))
    exact = set(p for p in out if not any(c in p for c in '*?') and not p.endswith('/'))
    globs = [p for p in out if p not in exact]
    n = 0
    for root in (java, os.path.join(base, 'stubs/java')):
        if not os.path.isdir(root):
            continue
        for rel in walk(root):
            if root == java and (rel in exact or any(ant_match(g, rel) for g in globs)):
                continue
            dst = os.path.join(staged, rel)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            shutil.copy2(os.path.join(root, rel), dst)
            n += 1
    print('prepare: %d source files staged' % n)
    return staged


def unzip_classes(jar_bytes_or_path, dests):
    with zipfile.ZipFile(jar_bytes_or_path) as z:
        for info in z.infolist():
            if info.filename.endswith('/') or info.filename.startswith('META-INF/'):
                continue
            data = z.read(info)
            for d in dests:
                p = os.path.join(d, info.filename)
                os.makedirs(os.path.dirname(p), exist_ok=True)
                with open(p, 'wb') as f:
                    f.write(data)


def open_aars(kind, dests):
    """Returns [(name, res folder or None, manifest package)] of the AARs of that kind."""
    import io
    src = os.path.join(tgt, 'aar', kind)
    found = []
    for rel in sorted(walk(src)) if os.path.isdir(src) else []:
        if not rel.endswith('.aar'):
            continue
        name = os.path.basename(rel)[:-4]
        with zipfile.ZipFile(os.path.join(src, rel)) as z:
            names = z.namelist()
            for n in names:
                if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                    unzip_classes(io.BytesIO(z.read(n)), dests)
            pkg = None
            if 'AndroidManifest.xml' in names:
                m = re.search(rb'package="([^"]+)"', z.read('AndroidManifest.xml'))
                pkg = m.group(1).decode() if m else None
            res = None
            if any(n.startswith('res/') and not n.endswith('/') for n in names):
                res = os.path.join(tgt, 'aar-res', name)
                shutil.rmtree(res, ignore_errors=True)
                for n in names:
                    if n.startswith('res/') and not n.endswith('/'):
                        p = os.path.join(tgt, 'aar-res', name, n[4:])
                        os.makedirs(os.path.dirname(p), exist_ok=True)
                        with open(p, 'wb') as f:
                            f.write(z.read(n))
        found.append((name, res, pkg))
    return found


def resource_names(res_dirs):
    """(type, sanitized name) -> real name, for every resource the res folders define."""
    names = {}
    for res in res_dirs:
        for sub in os.listdir(res):
            rtype = sub.split('-')[0]
            folder = os.path.join(res, sub)
            for f in os.listdir(folder):
                if rtype == 'values':
                    try:
                        root = ET.parse(os.path.join(folder, f)).getroot()
                    except ET.ParseError:
                        continue
                    for el in root.iter():
                        n = el.get('name')
                        if not n or n.startswith('android:'):
                            continue
                        t = el.tag
                        if t == 'item':
                            t = el.get('type') or 'item'
                        t = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': 'styleable'}.get(t, t)
                        names[(t, n.replace('.', '_'))] = n
                else:
                    n = f.split('.')[0]
                    names[(rtype, n)] = n
    return names


SOURCE_R = ['cn/bravanex/emoticions/xlh/R.java', 'com/quavovik/mobile/rollingtextviewtm/R.java',
            'com/youth/bannertm/R.java', 'me/bravanex/android/devkit/R.java', 'me/bravanex/android/rvhelper/R.java']


def stable_ids(names, path):
    ids = {}
    for rel in SOURCE_R:
        rtype = None
        for line in open(os.path.join(java, rel), encoding='utf-8'):
            m = re.match(r'\s*public static final class (\w+)', line)
            if m:
                rtype = m.group(1)
                continue
            # decimal or hex, declared with its value or assigned in a static block
            m = re.match(r'\s*(?:public static final int )?(\w+) = (-?\d+|0[xX][0-9a-fA-F]+);', line)
            if m and rtype != 'styleable':
                real = names.get((rtype, m.group(1)), m.group(1))
                ids['%s:%s/%s' % (app_pkg, rtype, real)] = int(m.group(2), 0) & 0xffffffff
    with open(path, 'w') as f:
        for k, v in sorted(ids.items(), key=lambda kv: kv[1]):
            f.write('%s = 0x%08x\n' % (k, v))
    return ids


def r_packages(staged):
    """Packages whose R class the staged code uses, less those whose R.java the sources hold."""
    pkgs = set()
    held = set()
    for rel in walk(staged):
        if rel.endswith('/R.java'):
            held.add(rel[:-len('/R.java')].replace('/', '.'))
        if not rel.endswith(('.java', '.kt')):
            continue
        text = open(os.path.join(staged, rel), encoding='utf-8', errors='replace').read()
        for m in re.finditer(r'\b((?:[a-z_][\w]*\.)+)R\b(?=\s*[.;])', text):
            p = m.group(1)[:-1]
            if not p.startswith('android'):
                pkgs.add(p)
        m = re.search(r'^\s*package\s+([\w.]+)', text, re.M)
        if m and re.search(r'(?<![\w.])R\.(id|layout|string|color|drawable|mipmap|dimen|style|styleable|attr|array|anim|raw|xml|integer|bool|menu|animator|font|interpolator|transition|plurals)\b', text):
            pkgs.add(m.group(1))
    return sorted(p for p in pkgs if p not in held and p != app_pkg)


def main():
    staged = stage()
    cls = os.path.join(tgt, 'classes')
    aar_cls = os.path.join(tgt, 'aar-classes')
    stamp = os.path.join(tgt, 'aar', '.opened')
    aars = sorted(walk(os.path.join(tgt, 'aar'))) if os.path.isdir(os.path.join(tgt, 'aar')) else []
    key = '\n'.join(aars)
    aar_test = os.path.join(tgt, 'aar-test-classes')
    if not (os.path.exists(stamp) and open(stamp).read() == key and os.path.isdir(aar_cls)):
        shutil.rmtree(aar_cls, ignore_errors=True)
        shutil.rmtree(aar_test, ignore_errors=True)
        libs = open_aars('main', [aar_cls])
        open_aars('test', [aar_test])
        with open(os.path.join(tgt, 'aar', 'libs.txt'), 'w') as f:
            for name, res, pkg in libs:
                f.write('%s\t%s\t%s\n' % (name, res or '', pkg or ''))
        with open(stamp, 'w') as f:
            f.write(key)
    # every build starts from the AAR classes alone, so that no class compiled against older R ids stays
    for src, dst in ((aar_cls, cls), (aar_test, os.path.join(tgt, 'test-classes'))):
        shutil.rmtree(dst, ignore_errors=True)
        shutil.copytree(src, dst) if os.path.isdir(src) else os.makedirs(dst)
    libs = [l.rstrip('\n').split('\t') for l in open(os.path.join(tgt, 'aar', 'libs.txt'))]

    # resources
    app_res = os.path.join(base, 'src/main/res')
    os.makedirs(app_res, exist_ok=True)
    comp = os.path.join(tgt, 'res-compiled')
    os.makedirs(comp, exist_ok=True)
    inputs = []
    for name, res, pkg in libs:
        if res:
            z = os.path.join(comp, name + '.zip')
            if not os.path.exists(z):
                subprocess.run(['aapt2', 'compile', '--dir', res, '-o', z], check=True)
            inputs.append(z)
    app_zip = os.path.join(comp, 'app.zip')
    if os.path.exists(app_zip):
        os.remove(app_zip)
    subprocess.run(['aapt2', 'compile', '--dir', app_res, '-o', app_zip], check=True)
    names = resource_names([app_res] + [r for _, r, _ in libs if r])
    ids_file = os.path.join(tgt, 'stable-ids.txt')
    pinned = stable_ids(names, ids_file)
    missing = [k for k in pinned if (k.split(':')[1].split('/')[0], k.split('/')[1].replace('.', '_')) not in names]
    if missing:
        print('prepare: %d resources named by the sources\' R.java files are not defined yet' % len(missing))
    extra = sorted(set([p for _, _, p in libs if p] + r_packages(staged)))
    gen = os.path.join(tgt, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    assets = os.path.join(base, 'src/main/assets')
    cmd = ['aapt2', 'link', '-o', os.path.join(tgt, 'resources.ap_'), '-I', FRAMEWORK,
           '--manifest', os.path.join(base, 'src/main/AndroidManifest.xml'), '--java', gen,
           '--auto-add-overlay', '--no-version-vectors', '--stable-ids', ids_file,
           '--extra-packages', ':'.join(extra)]
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += inputs[:1]
    for z in inputs[1:] + [app_zip]:
        cmd += ['-R', z]
    subprocess.run(cmd, check=True)
    for rel in SOURCE_R:
        p = os.path.join(gen, rel)
        if os.path.exists(p):
            os.remove(p)

    cfg = os.path.join(tgt, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\n' % os.path.join(tgt, 'resources.ap_'))
        f.write('android_merged_manifest=%s\n' % os.path.join(base, 'src/main/AndroidManifest.xml'))
        f.write('android_merged_assets=%s\n' % assets)
        f.write('android_custom_package=%s\n' % app_pkg)
    print('prepare: R made for %d packages' % (len(extra) + 1))


main()

#!/usr/bin/env python3
"""Starts the built bundles in an Equinox workbench.

    python3 launch.py [writer|spreadsheet|presentation]   the example, showing a document of that type
    python3 launch.py test                                 the tests, inside the workbench

Build first with `mvn -q package`. Without a display the launch runs under xvfb-run.
"""
import glob, os, re, shutil, subprocess, sys, tempfile, zipfile

ROOT = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(ROOT, 'target', 'launch')

# Plain jars of the runtime, wrapped as one bundle per group: (symbolic name, version, jar prefixes)
WRAPS = [
    ('org.apache.batik.css', '1.19.0', ['batik-', 'xmlgraphics-commons-', 'xml-apis-ext-']),
    ('org.libreoffice', '26.2.2', ['libreoffice-']),
    ('org.junit', '4.13.2', ['junit-', 'hamcrest-core-']),
]
PACKAGE_VERSIONS = {'org.w3c.css.sac': '1.3.0', 'org.w3c.css.sac.helpers': '1.3.0'}
EARLY = ('org.eclipse.equinox.common', 'org.apache.felix.scr', 'org.eclipse.equinox.event',
         'org.apache.aries.spifly.dynamic.bundle')


def symbolic_name(jar):
    with zipfile.ZipFile(jar) as z:
        try:
            manifest = z.read('META-INF/MANIFEST.MF').decode('utf-8', 'replace')
        except KeyError:
            return None
    m = re.search(r'^Bundle-SymbolicName:\s*([^;\s]+)', manifest.replace('\r\n ', '').replace('\n ', ''), re.M)
    return m.group(1) if m else None


def manifest_lines(text):
    """Folds a manifest header into 72-byte lines."""
    out = []
    while len(text) > 70:
        out.append(text[:70])
        text = ' ' + text[70:]
    out.append(text)
    return '\r\n'.join(out) + '\r\n'


def wrap(name, version, jars, plugins):
    packages = set()
    for jar in jars:
        with zipfile.ZipFile(jar) as z:
            for entry in z.namelist():
                if entry.endswith('.class') and '/' in entry and not entry.startswith('META-INF'):
                    packages.add(entry.rsplit('/', 1)[0].replace('/', '.'))
    exports = ','.join(p + (';version="%s"' % PACKAGE_VERSIONS[p] if p in PACKAGE_VERSIONS else '')
                       for p in sorted(packages))
    manifest = ('Manifest-Version: 1.0\r\nBundle-ManifestVersion: 2\r\n'
                + manifest_lines('Bundle-SymbolicName: ' + name)
                + manifest_lines('Bundle-Version: ' + version)
                + manifest_lines('Bundle-ClassPath: ' + ','.join(os.path.basename(j) for j in jars))
                + manifest_lines('Export-Package: ' + exports)
                + 'DynamicImport-Package: *\r\n\r\n')
    target = os.path.join(plugins, name + '_' + version + '.jar')
    with zipfile.ZipFile(target, 'w') as z:
        z.writestr('META-INF/MANIFEST.MF', manifest)
        for jar in jars:
            z.write(jar, os.path.basename(jar))
    return target


def bundles():
    deps = sorted(glob.glob(os.path.join(ROOT, 'target', 'bundles', '*.jar')))
    own = [j for m in ('stubs', 'plugin', 'example', 'tests')
           for j in glob.glob(os.path.join(ROOT, m, 'target', '*.jar'))]
    if not deps or len(own) < 4:
        sys.exit('launch.py: build first with mvn -q package')
    plugins = os.path.join(OUT, 'plugins')
    shutil.rmtree(OUT, ignore_errors=True)
    os.makedirs(plugins)
    result, plain = [], []
    for jar in deps + own:
        (result if symbolic_name(jar) else plain).append(jar)
    for name, version, prefixes in WRAPS:
        group = [j for j in plain if any(os.path.basename(j).startswith(p) for p in prefixes)]
        if group:
            result.append(wrap(name, version, group, plugins))
    return result


def java():
    home = os.environ.get('JAVA_HOME', '')
    candidates = ([home] if home else []) + sorted(glob.glob('/usr/lib/jvm/temurin-2*-jdk*'), reverse=True)
    for c in candidates:
        exe = os.path.join(c, 'bin', 'java')
        if os.path.exists(exe) and subprocess.run([exe, '-version'], capture_output=True,
                                                    text=True).stderr.split('"')[1].split('.')[0] >= '21':
            return exe
    sys.exit('launch.py: no JDK 21 or newer found (set JAVA_HOME)')


def main():
    what = sys.argv[1] if len(sys.argv) > 1 else 'writer'
    if not os.environ.get('DISPLAY') and shutil.which('xvfb-run'):
        os.execvp('xvfb-run', ['xvfb-run', '-a', '-s', '-screen 0 1280x1024x24',
                               sys.executable] + sys.argv)
    jars = bundles()
    framework = next(j for j in jars if re.search(r'/org\.eclipse\.osgi-[\d.]+\.jar$', j))
    launcher = next(j for j in jars if 'org.eclipse.equinox.launcher-' in j)
    entries = []
    for jar in jars:
        if jar in (framework, launcher):
            continue
        name = symbolic_name(jar)
        flag = '@2:start' if name in EARLY else '@start' if name == 'org.eclipse.core.runtime' else ''
        entries.append('reference:file:' + jar + flag)
    config = os.path.join(OUT, 'configuration')
    os.makedirs(config)
    with open(os.path.join(config, 'config.ini'), 'w') as f:
        f.write('osgi.bundles=' + ','.join(entries) + '\n')
        f.write('osgi.bundles.defaultStartLevel=4\neclipse.ignoreApp=false\nosgi.noShutdown=false\n')
    test = what == 'test'
    data = tempfile.mkdtemp(prefix='workspace-') if test else os.path.join(ROOT, 'target', 'workspace')
    app = 'com.ibm.symphony.ui.toolbar.tests.harness' if test else 'com.ibm.symphony.example.application'
    cmd = [java(), '-Dosgi.framework=file:' + framework, '-jar', launcher, '-install', OUT,
           '-configuration', config, '-data', data, '-consoleLog', '-clean', '-clearPersistedState',
           '-application', app] + ([] if test else [what])
    try:
        return subprocess.run(cmd, timeout=900 if test else None).returncode
    except subprocess.TimeoutExpired:
        print('launch.py: the workbench did not end within 900 s')
        return 124


if __name__ == '__main__':
    sys.exit(main())

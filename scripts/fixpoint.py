#!/usr/bin/env python3
"""Developer tool: finds the source files that compile together (drops files with errors until none are left)
and prints them as <exclude> lines for the ones that do not. Run after `mvn -q generate-sources`."""
import fnmatch, os, re, subprocess, sys, tempfile
os.chdir(os.path.join(os.path.dirname(__file__), '..'))
excl = re.findall(r'<exclude>([^<]+)</exclude>', open('pom.xml').read())
marker = '<!-- not compiling yet -->'
pom = open('pom.xml').read()
permanent = re.findall(r'<exclude>([^<]+)</exclude>', pom.split(marker)[0]) if marker in pom else excl
files = []
for root in ('src/main/java', 'stubs'):
    for d, _, fs in os.walk(root):
        for f in fs:
            rel = os.path.relpath(os.path.join(d, f), root)
            if f.endswith('.java') and not any(fnmatch.fnmatch(rel, e) for e in permanent):
                files.append(os.path.join(d, f))
work = tempfile.mkdtemp()
subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res']
               + sum([['-S', a + '/res'] for a in sorted(map(lambda x: 'target/aar/' + x, os.listdir('target/aar'))) if os.path.isdir(a + '/res')], [])
               + ['-I', '/usr/share/android-framework-res/framework-res.apk', '-J', work, '--extra-packages',
                  ':'.join(re.search(r'package="([^"]+)"', open(a + '/AndroidManifest.xml').read()).group(1)
                           for a in sorted(map(lambda x: 'target/aar/' + x, os.listdir('target/aar'))) if os.path.isdir(a + '/res'))], check=True)
rfiles = [os.path.join(d, f) for d, _, fs in os.walk(work) for f in fs if f.endswith('.java')]
cp = 'target/classes:' + open('target/cp.txt').read().strip()
bad = set()
while True:
    good = [f for f in files if f not in bad]
    r = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-proc:none', '-Xmaxerrs', '100000', '-d', work + '/c', '-cp', cp] + good + rfiles,
                       capture_output=True, text=True)
    errs = set(m for m in re.findall(r'^(\S+\.java):\d+: error', r.stderr, re.M))
    if not errs:
        break
    bad |= errs
for f in sorted(bad):
    print('            <exclude>%s</exclude>' % re.sub(r'^(src/main/java|stubs)/', '', f))
print(len(files) - len(bad), 'compile,', len(bad), 'do not', file=sys.stderr)

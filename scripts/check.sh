#!/usr/bin/env bash
# Developer check: compiles every source file not excluded in pom.xml in a scratch directory,
# going on past errors, and prints the errors (only those in the given files or directories, if any).
# Needs one `mvn -q generate-sources` first (unpacked AARs and target/cp.txt).
set -uo pipefail
cd "$(dirname "$0")/.."
work=$(mktemp -d /tmp/check.XXXXXX)
trap 'rm -rf "$work"' EXIT
[ -f target/cp.txt ] || mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >/dev/null
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
res_args=() packages=()
for aar in target/aar/*/; do
  [ -d "$aar/res" ] || continue
  res_args+=(-S "$aar/res")
  packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
mkdir -p "$work/r" "$work/classes"
if ! aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$FRAMEWORK" -J "$work/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" > "$work/aapt.log" 2>&1; then
  echo "== aapt failed =="; cat "$work/aapt.log"; exit 1
fi
python3 - > "$work/files" <<'PY'
import fnmatch, os, re
excl = re.findall(r'<exclude>([^<]+)</exclude>', open('pom.xml').read())
for root in ('src/main/java', 'stubs'):
    for d, _, fs in os.walk(root):
        for f in fs:
            rel = os.path.relpath(os.path.join(d, f), root)
            if f.endswith('.java') and not any(fnmatch.fnmatch(rel, e) for e in excl):
                print(os.path.join(d, f))
PY
find "$work/r" -name '*.java' >> "$work/files"
javac -nowarn -encoding UTF-8 -proc:none -XDshould-stop.ifError=FLOW -Xmaxerrs 100000 \
  -d "$work/classes" -cp "target/classes:$(cat target/cp.txt)" @"$work/files" > "$work/javac.log" 2>&1
if [ $# -gt 0 ]; then
  pat=$(printf '%s\n' "$@" | sed 's|^src/main/java/||; s|^\./||')
  python3 - "$work/javac.log" $pat <<'PY'
import sys, re
log = open(sys.argv[1]).read().split('\n')
pats = sys.argv[2:]
out, keep = [], False
for line in log:
    m = re.match(r'^(\S+\.java):\d+: (error|warning)', line)
    if m:
        keep = any(p in m.group(1) for p in pats)
    elif re.match(r'^\d+ (errors?|warnings?)$', line):
        keep = False
    if keep:
        out.append(line)
print('\n'.join(out))
print(sum(1 for l in out if re.match(r'^\S+\.java:\d+: error', l)), 'errors in the given files')
PY
else
  cat "$work/javac.log"
fi
